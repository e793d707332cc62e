/*
 * Binds one command to one Group: running it stores that group in the caller's session under
 * "opening_group", then rebuilds and opens the paged member menu, whose constructor reads that key
 * back.
 */
package net.drasavel.bukkit.service.staff;

import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;

public class GroupCommand extends BukkitCommand {
    private final Group group;

    public GroupCommand(String name, Group group) {
        // The permission node is the fixed prefix plus the command name, so a command named
        // "moders" needs "drasavel.libs.command.groups.moders".
        super(name, "drasavel.libs.command.groups." + name);
        this.group = group;
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        // This must happen before the pages are reloaded and opened, because the menu constructor
        // casts this metadata to Group.
        event.getSession().setMetadata("opening_group", group);
        GuiService guiService = StaffService.getInstance().getGuiService();
        // Reloaded after the metadata changes so the pages opened next are rebuilt for the group
        // just stored.
        guiService.reloadGuiPages(IndividualGuiMenuGroupPlayers.class);
        guiService.openGuiPages(event.getSession(), IndividualGuiMenuGroupPlayers.class);
    }
}

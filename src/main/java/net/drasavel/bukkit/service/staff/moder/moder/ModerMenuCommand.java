/*
 * Command /modermenu opens the moderator menu for the player who runs it, through the GuiService
 * injected by Spring.
 */
package net.drasavel.bukkit.service.staff.moder.moder;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ModerMenuCommand extends BukkitCommand {

    @Autowired
    private GuiService guiService;

    public ModerMenuCommand() {
        // Registers /modermenu with the alias mm, gated by drasavel.moderate.menu.
        super("modermenu", "drasavel.moderate.menu", "mm");
    }


    @Override
    public void execute(CommandEvent event) {
        // Called before getSession, because the menu is opened for the sender's player session.
        event.requireSenderPlayer();
        guiService.openGui(event.getSession(), IndividualGuiMenuModer.class);
    }
}

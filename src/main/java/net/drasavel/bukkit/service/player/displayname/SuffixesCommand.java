/*
 * Handles the "suffixes" command. It requires a player sender, gets that player's suffix menu from
 * GuiService and opens it.
 */
package net.drasavel.bukkit.service.player.displayname;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenuPages;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class SuffixesCommand extends BukkitCommand {

    @Autowired
    private GuiService guiService;


    public SuffixesCommand() {
        super("suffixes",null);
    }

    @Override
    public void execute(CommandEvent event) {
        event.requireSenderPlayer();
        // The cast relies on reload() having registered IndividualGuiMenuSuffixSelect as a page
        // menu with GuiService.
        IndividualGuiMenuPages individualGuiMenu = (IndividualGuiMenuPages) guiService.getGuiPagesPlayer(event.getSession(), IndividualGuiMenuSuffixSelect.class);
        individualGuiMenu.open(event.getPlayer());
    }
}

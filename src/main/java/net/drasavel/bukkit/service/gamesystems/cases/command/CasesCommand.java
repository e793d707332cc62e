/*
 * Opens the paged cases GUI through GuiService for a player who holds the cases permission node.
 * Non-player senders are rejected before anything opens.
 */
package net.drasavel.bukkit.service.gamesystems.cases.command;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.gamesystems.cases.gui.LegendIndividualGuiMenuCases;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CasesCommand extends BukkitCommand {

    @Autowired
    private GuiService guiService;


    public CasesCommand() {
        super("cases", "drasavel.libs.command.cases");
    }

    @Override
    public void execute(CommandEvent event) {
        // This comes first because the next line needs the sender's session.
        event.requireSenderPlayer();
        guiService.openGuiPages(event.getSession(), LegendIndividualGuiMenuCases.class);
    }
}

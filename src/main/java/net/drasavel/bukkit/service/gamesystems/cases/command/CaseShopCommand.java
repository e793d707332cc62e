/*
 * Opens the case shop GUI for the command's session through GuiService. The constructor passes
 * null where other commands pass a permission node, and it registers two aliases.
 */
package net.drasavel.bukkit.service.gamesystems.cases.command;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.gamesystems.cases.gui.IndividualGuiMenuCaseShop;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CaseShopCommand extends BukkitCommand {

    @Autowired
    GuiService guiService;

    public CaseShopCommand() {
        super("caseshop", null, "cs", "магазинкейсов");
    }

    @Override
    public void execute(CommandEvent event) {
        // The screen is chosen by class, so the service resolves which menu instance to open.
        guiService.openGui(event.getSession(), IndividualGuiMenuCaseShop.class);
    }
}

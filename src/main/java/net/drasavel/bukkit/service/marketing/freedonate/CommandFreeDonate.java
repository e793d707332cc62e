/*
 * Handles the freedonate command by opening the menu registered under the "free_donate" key for
 * the sending player's session. That key must match the one FreeDonateService passes to
 * registerGui.
 */
package net.drasavel.bukkit.service.marketing.freedonate;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CommandFreeDonate extends BukkitCommand {
    @Autowired
    private GuiService guiService;

    public CommandFreeDonate() {
        super("freedonate", null);
    }

    @Override
    public void execute(CommandEvent event) {
        event.requireSenderPlayer();
        guiService.openGui(event.getSession(), "free_donate");
    }
}

/*
 * Registers the "freedonate" command: it rejects senders that are not players, then opens the
 * per-player "free_donate" menu that FreeDonateService registers at startup.
 */
package net.drasavel.bukkit.service.freedonate;

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.CommandEvent;
import net.drasavel.bukkit.service.gui.GuiService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CommandFreeDonate extends BukkitCommand {

    @Autowired
    private GuiService guiService;

    public CommandFreeDonate() {
        // The null second argument differs from FreezeCommand, which passes a permission node in
        // this position.
        super("freedonate", null);
    }

    @Override
    public void execute(CommandEvent event) {
        event.requireSenderPlayer();

        guiService.openGui(event.getSession(), "free_donate");
    }
}

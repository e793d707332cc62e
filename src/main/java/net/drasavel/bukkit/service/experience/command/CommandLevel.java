/*
 * Player-only command that opens the paged menu registered as "guimenulevel" for the sender's
 * session; the player check runs before the menu opens, and tab returns null for every argument.
 */
package net.drasavel.bukkit.service.experience.command;

import java.util.List;

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.CommandEvent;
import net.drasavel.bukkit.service.gui.GuiService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CommandLevel extends BukkitCommand {

    @Autowired
    private GuiService guiService;

    public CommandLevel() {
        super("level", "drasavel.libs.command.level");
    }

    @Override
    public List<String> tab(CommandEvent event) {
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        event.requireSenderPlayer();
        guiService.openGuiPages(event.getSession(), "guimenulevel");
    }
}

/*
 * Registers the level command, which requires a player sender and opens the paged GUI registered
 * under the key guimenulevel for that sender's session; it offers no tab suggestions.
 */
package net.drasavel.bukkit.service.player.experience.command;

import java.util.List;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;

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

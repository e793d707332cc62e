/*
 * Registers the stream command, which exists only when a StreamService bean is present. It
 * requires a player sender and opens that player's stream menu.
 */
package net.drasavel.bukkit.service.marketing.stream;

import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(StreamService.class)
@Component
public class StreamCommand extends BukkitCommand {

    @Autowired
    private GuiService guiService;

    public StreamCommand() {
        super("stream", "drasavel.libs.stream", "streams");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        event.requireSenderPlayer();

        // The key "stream" matches the menu factory that StreamService registers in onInit.
        guiService.openGui(event.getSession(), "stream");
    }

}

/*
 * Player-only command that opens the "stream" GUI menu. It is created only when a StreamService
 * bean exists, since StreamService registers that menu.
 */
package net.drasavel.bukkit.service.stream;

import java.util.Collection;

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.CommandEvent;
import net.drasavel.bukkit.service.gui.GuiService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(StreamService.class)
@Component
public class StreamCommand extends BukkitCommand {

    @Autowired
    private GuiService guiService;

    public StreamCommand() {
        super("stream", "drasavel.libs.stream","streams");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        // Checked first so the menu is only opened for a player sender with a session.
        event.requireSenderPlayer();

        guiService.openGui(event.getSession(), "stream");
    }
}

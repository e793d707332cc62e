/*
 * Sends the player their own ping, read through NMS.getManager() and put into the translated
 * "пинг" message for the sender's language in place of %ping%.
 */
package net.drasavel.bukkit.service.defaultcommand.command.moderate;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.bukkit.util.NMS;
import net.drasavel.core.api.Message;

import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class PingCommand extends BukkitCommand {

    public PingCommand() {
        super("ping", null);
    }

    @Override
    public void execute(CommandEvent event) {
        // The ping is read for event.getPlayer(), so non-player senders are rejected before the
        // lookup.
        event.requireSenderPlayer();
        event.getSender().sendMessage(Message.getTranslation("пинг", event.getSenderLang(), "%ping%", NMS.getManager().getPing(event.getPlayer())+""));
    }
}

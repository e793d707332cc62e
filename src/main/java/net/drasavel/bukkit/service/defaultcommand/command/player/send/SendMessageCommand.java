/*
 * Sends a chat message to a player, as a Spring component registered only when a
 * DefaultCommandService bean exists. With one argument the sender is the recipient. With more, the
 * first argument names the recipient and the rest form the text. Before delivery through
 * Player.sendMessage, ampersands become section signs and typed backslash-n pairs become line
 * breaks. The sender then receives a translated confirmation.
 */
package net.drasavel.bukkit.service.defaultcommand.command.player.send;

import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.core.api.Message;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class SendMessageCommand extends BukkitCommand {

    public SendMessageCommand() {
        super("sendmessage", "drasavel.libs.command.sendmessage");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {

        final String[] args = event.getArgs();
        final CommandSender sender = event.getSender();

        if (args.length == 1) {
            return event.defaultTabComplete();
        }

        // The second position is free text, so the sender gets a translated hint and no suggestion
        // list is returned.
        if (args.length == 2) {

            sender.sendMessage(Message.getTranslation("подсказка_введите_текст", event.getSenderLang()));
        }

        return null;
    }

    @Override
    public void execute(CommandEvent event) {

        final String[] args = event.getArgs();
        final CommandSender sender = event.getSender();

        event.requireSize(1);

        Player to;
        String message;

        if (args.length == 1) {

            // A console sender with only one argument has no player to receive the text, so this
            // check precedes the cast.
            event.requireSenderPlayer();

            to = (Player) sender;
            message = event.joinArguments(0);

        } else {

            to = event.getPlayer(args[0]);
            // The text is joined from index 1 on, so the recipient's name never appears in the
            // message.
            message = event.joinArguments(1);
        }

        // The two replacements do not interfere, for example "&cA\nB" becomes "§cA", a line break,
        // then "B".
        message = StringUtils.replace(message, "&", "§");
        // Typed "\n" sequences become real line breaks
        message = StringUtils.replace(message, "\\n", "\n");

        to.sendMessage(message);

        // The confirmation goes to the sender even when sender and recipient are the same player.
        sender.sendMessage(Message.getTranslation("message_отправлено", event.getSenderLang()));
    }
}

/*
 * Registers a "comment" command with two Cyrillic aliases and a permission node, created as a
 * Spring component only when a DefaultCommandService bean exists. Tab completion offers the
 * event's default list for the first argument only. Running it with no arguments sends the
 * translated "comment.chat.help" text in the sender's language, and with any arguments it does
 * nothing.
 */
package net.drasavel.bukkit.service.defaultcommand.command.player;

import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.core.api.Message;

import org.bukkit.command.CommandSender;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class CommentCommand extends BukkitCommand {

    public CommentCommand() {
        super("comment", "drasavel.permission.command.bukkit.comment", "коммент", "комментарий");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        String[] args = event.getArgs();
        // Only the first position gets suggestions; every later position returns null.
        if (args.length == 1) {
            return event.defaultTabComplete();
        }
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();
        if (args.length == 0) {
            sender.sendMessage(Message.getTranslation("comment.chat.help", event.getSenderLang()));
            return;
        }
    }
}

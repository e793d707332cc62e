/*
 * Registers an action-bar command as a Spring component that exists only when a
 * DefaultCommandService bean is present. For the first argument, tab completion uses the event's
 * default completion. At the second argument it sends the sender a translated hint instead of
 * suggestions. Execution picks the receiving player and the text from the arguments, turns
 * ampersands into section signs, passes the result to PlayerUtils.sendActionBar, and confirms to
 * the sender with a translated message.
 */
package net.drasavel.bukkit.service.defaultcommand.command.player.send;

import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.core.api.Message;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class SendActionBarCommand extends BukkitCommand {

    public SendActionBarCommand() {
        // The first string is the command name and the second is the permission node, both handed
        // to BukkitCommand.
        super("sendactionbar", "drasavel.libs.command.sendactionbar");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {

        final String[] args = event.getArgs();
        final CommandSender sender = event.getSender();

        if (args.length == 1) {
            return event.defaultTabComplete();
        }

        // From the second argument on the user is typing free text, so no suggestions are
        // returned, only a hint message.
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
        String action;

        // A single argument is the text for the sender itself; otherwise the first argument names the target
        if (args.length == 1) {

            // The cast on the next line needs a player sender, so this check has to come before
            // it.
            event.requireSenderPlayer();

            to = (Player) sender;
            action = event.joinArguments(0);

        } else {

            to = event.getPlayer(args[0]);
            // Here the text starts at index 1, which skips the target name held in args[0].
            action = event.joinArguments(1);
        }

        // Every ampersand is replaced, for example "&aReady" becomes "§aReady", including
        // ampersands that are not followed by a colour code.
        action = StringUtils.replace(action, "&", "§");

        PlayerUtils.sendActionBar(to, action);

        sender.sendMessage(Message.getTranslation("actionbar_отправлен", event.getSenderLang()));
    }
}

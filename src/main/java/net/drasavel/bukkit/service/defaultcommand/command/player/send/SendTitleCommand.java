/*
 * Shows a title, optionally with a subtitle, to a player, as a Spring component registered only
 * when a DefaultCommandService bean exists. For the first argument, tab completion uses the
 * event's default completion. At the second argument it sends a translated text hint. Execution
 * maps the argument count and the sender type onto target, title and subtitle. It converts
 * ampersands in both texts to section signs, passes them to PlayerUtils.sendTitle and confirms to
 * the sender.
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
public class SendTitleCommand extends BukkitCommand {

    public SendTitleCommand() {
        super("sendtitle", "drasavel.libs.command.sendtitle");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {

        final String[] args = event.getArgs();
        final CommandSender sender = event.getSender();

        if (args.length == 1) {
            return event.defaultTabComplete();
        }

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

        Player send;
        String title;
        String subtitle = null;

        // Argument layouts: one argument is a title for the sending player. Three or more
        // arguments are target, title and subtitle, and anything after the third is ignored. Two
        // arguments depend on who sends. Each text is a single argument, so spaces split it rather
        // than being kept.
        switch (args.length) {

            case 1:

                event.requireSenderPlayer();

                title = args[0];
                send = (Player) sender;
                break;

            case 2:

                // A player sender gets title and subtitle; from the console the first argument is the target
                if (event.getSender() instanceof Player) {

                    title = args[0];
                    subtitle = args[1];
                    send = (Player) sender;
                    break;

                } else {

                    // Console example: "/sendtitle <player> &6Hello" targets that player with
                    // title "§6Hello" and no subtitle.
                    send = event.getPlayer(args[0]);
                    title = args[1];
                    break;
                }

            default:

                send = event.getPlayer(args[0]);
                title = args[1];
                subtitle = args[2];
                break;
        }

        title = StringUtils.replace(title, "&", "§");
        // When the subtitle stays null, StringUtils.replace returns null instead of throwing, so
        // null is what reaches sendTitle.
        subtitle = StringUtils.replace(subtitle, "&", "§");

        PlayerUtils.sendTitle(send, title, subtitle);

        // The confirmation goes to the sender, which may differ from the player who saw the title.
        sender.sendMessage(Message.getTranslation("тайтл_отправлен", event.getSenderLang()));
    }
}

/*
 * Makes a named online player send a line of chat on the sender's behalf. It is registered only
 * when a DefaultCommandService bean exists. Tab completion offers the default completion for the
 * player argument and a text hint for later ones.
 */
package net.drasavel.bukkit.service.defaultcommand.command;

import java.util.Collection;
import java.util.Collections;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.core.api.Message;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class ChatCommand extends BukkitCommand {

    public ChatCommand() {
        super("chat", "drasavel.permission.command.bukkit.chat", "sudo");
    }

    /**
     * The first argument gets the event's default completion. For any later argument, a "type
     * text" hint is sent to the sender on every tab request and an empty list is returned.
     */
    @Override
    public Collection<String> tab(CommandEvent event) {
        final String[] args = event.getArgs();
        CommandSender sender = event.getSender();

        if (args.length == 1) return event.defaultTabComplete();

        if (args.length > 1) {
            sender.sendMessage(Message.getTranslation("подсказка_введите_текст", event.getSenderLang()));
        }

        return Collections.emptyList();
    }

    @Override
    public void execute(CommandEvent event) {
        final String[] args = event.getArgs();
        CommandSender sender = event.getSender();

        // Needs a target name plus at least one word of text.
        event.requireSize(2);

        Player player = event.getPlayer(args[0]);
        // Everything from the second argument on becomes the text, for example "/chat Steve hello
        // world" gives "hello world".
        String text = event.joinArguments(1);
        // Text starting with "/" or "pex" is answered with a no-permission message instead of
        // being sent as the target's chat.
        if (!text.startsWith("/") && !text.startsWith("pex")) {
            // The target sends the text as its own chat, and the sender is then told what was
            // said. %text% and {name} in the translation are filled with the text and the target's
            // name.
            player.chat(text);

            sender.sendMessage(Message.getTranslation("чат_заставить", event.getSenderLang())
                    .replace("%text%", text).replace("{name}", player.getName()));
        } else {
            sender.sendMessage(Message.getTranslation("error.нет_прав", event.getSenderLang()));
        }
    }
}

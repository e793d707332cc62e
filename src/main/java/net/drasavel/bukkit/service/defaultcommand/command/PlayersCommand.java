/*
 * Sends the sender a translated line listing the display names of online sessions that lack vanish
 * metadata, joined with the translated separator in the sender's language.
 */
package net.drasavel.bukkit.service.defaultcommand.command;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.core.api.Message;

import org.bukkit.command.CommandSender;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class PlayersCommand extends BukkitCommand {

    public PlayersCommand() {
        super("players", null, "online", "list");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        return Collections.emptyList();
    }

    @Override
    public void execute(CommandEvent event) {
        CommandSender sender = event.getSender();

        List<String> players = Session.getSessions().stream()
                .filter(session -> !session.hasMetadata("vanish"))
                .map((session) -> session.getPlayer().getDisplayName())
                .collect(Collectors.toList());

        // {size} counts every session, vanished ones included, so with one of three players
        // vanished it reads 3 while {list} holds two names.
        String message = Message.getTranslation("colors.chat.list", event.getSenderLang(),
                "{size}", String.valueOf(Session.getSessions().size()),
                "{list}", String.join(Message.getTranslation("separator", event.getSenderLang()), players));

        sender.sendMessage(message);
    }

}

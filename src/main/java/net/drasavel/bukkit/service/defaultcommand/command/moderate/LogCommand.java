/*
 * Writes a free-text entry to a player's log through the injected PlayerLoggerService, keyed by
 * the player's session id. The first argument picks the player and the remaining arguments form
 * the entry text.
 */
package net.drasavel.bukkit.service.defaultcommand.command.moderate;

import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.core.api.PlayerLoggerService;

import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class LogCommand extends BukkitCommand {

    private final PlayerLoggerService playerLoggerService;

    public LogCommand(PlayerLoggerService playerLoggerService) {
        super("log", "drasavel.libs.command.log", "logger");
        this.playerLoggerService = playerLoggerService;
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        // Tab completion also demands a player sender before offering names.
        event.requireSenderPlayer();
        return event.defaultTabComplete();
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        // A name and at least one word of text are both required; fewer arguments only print the
        // usage key.
        if (args.length < 2) {
            event.getSender().sendMessage("key:использование_команды_log");
            return;
        }
        Session session = Session.getSession(args[0]);
        // A null session for the given name means nothing is logged and the player-not-found key
        // is sent instead.
        if (session != null) {
            // joinArguments(1) skips the name, so for "/log Steve kicked for spam" the stored text
            // starts at "kicked".
            String info = event.joinArguments(1);
            playerLoggerService.log(session.getId(), info);
        } else {
            event.getSender().sendMessage("key:error.игрок_не_найден");
        }
    }
}

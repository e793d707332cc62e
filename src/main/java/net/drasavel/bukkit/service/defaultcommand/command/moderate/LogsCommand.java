/*
 * Shows a player's log entries from a one-hour window a chosen number of hours back, either in
 * chat or, with the -pastebin flag, as a paste. Arguments are player name, hour count and optional
 * flag. The player is resolved first, and the query then runs through AsyncScheduler. Tab
 * completion follows the same three positions: names, a translated hint to type a number, then the
 * flag.
 */
package net.drasavel.bukkit.service.defaultcommand.command.moderate;

import java.util.Collection;
import java.util.Collections;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.SQL;
import net.drasavel.core.service.playerlogger.DefaultPlayerLoggerService;
import net.drasavel.core.util.PasteUtils;

import org.bukkit.command.CommandSender;
import org.jooq.Record;
import org.jooq.Result;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class LogsCommand extends BukkitCommand {
    public LogsCommand() {
        super("logs", "drasavel.libs.command.logs");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();
        if (args.length == 1) return event.defaultTabComplete();
        // The second position gets no suggestions. The hint is sent as a chat message and the
        // method falls through to return null.
        if (args.length == 2) {
            sender.sendMessage(Message.getTranslation("подсказка_введите_число", event.getSenderLang()));
        }
        if (args.length == 3) {
            return Collections.singletonList("-pastebin");
        }
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();
        // Name and hour count are both required; with fewer arguments only the help is shown.
        if (args.length < 2) {
            sendCommandHelp(event.getSession());
            return;
        }
        event.getPlayerData(args[0], playerData -> {
            int id = playerData.getId();
            // Parsing and the range check run inside the player-data callback, so a bad number is
            // reported only after the player has been found.
            int ago = event.parseInt(args[1]);
            event.requireRange(ago, 1, Integer.MAX_VALUE);
            String name = playerData.getName();
            // The flag is matched case-insensitively and only in third position; anything else
            // there is ignored.
            boolean pastebin = args.length > 2 && args[2].equalsIgnoreCase("-pastebin");
            AsyncScheduler.run(() -> {
                // The window is bound as ago - 1 and ago hours back. For ago = 3, rows older than
                // 2 hours and newer than 3 hours are selected; ago = 1 gives the last hour.
                Result<Record> records = SQL.getSlaveJooq().fetch(
                        "SELECT `server_id`, `time`, `info` FROM `player_logs`" +
                                " WHERE (`time` < NOW() - INTERVAL ? HOUR)" +
                                " AND (`time` > NOW() - INTERVAL ? HOUR)" +
                                " AND `player_id`=?" +
                                " ORDER BY `time` ASC "
                        , ago - 1, ago, id);
                StringBuilder list = new StringBuilder();
                list.append("§eEvents by player '").append(name).append("':\n");
                records.map(DefaultPlayerLoggerService.logMapper).forEach(list::append);
                if (pastebin) {
                    String paste = PasteUtils.paste("DrasaVel Logs", "Логи игрока " + name, list.toString());
                    sender.sendMessage(paste);
                } else {
                    sender.sendMessage(list.toString());
                }
            });
        });
    }
}

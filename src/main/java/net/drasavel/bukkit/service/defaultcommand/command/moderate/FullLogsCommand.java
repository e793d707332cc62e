/*
 * Collects a player's entries from the player_logs table and publishes them as one paste, then
 * sends the sender whatever the paste call returns. The player record is resolved from the first
 * argument first. The query and the paste then run through AsyncScheduler, so the database and
 * paste calls happen off the calling thread. Rows are formatted by the shared logMapper in
 * ascending time order.
 */
package net.drasavel.bukkit.service.defaultcommand.command.moderate;

import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.core.api.AsyncScheduler;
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
public class FullLogsCommand extends BukkitCommand {
    public FullLogsCommand() {
        super("fulllogs", "drasavel.libs.command.logs", "вселоги", "fullogs");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        String[] args = event.getArgs();
        if (args.length == 1) return event.defaultTabComplete();
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();
        // Without a player name only the command help is shown.
        if (args.length == 0) {
            sendCommandHelp(event.getSession());
            return;
        }
        event.getPlayerData(args[0], playerData -> {
            int id = playerData.getId();
            // ago is fixed at 1, so the range check on the next line always passes.
            int ago = 1;
            event.requireRange(ago, 1, Integer.MAX_VALUE);
            String name = playerData.getName();
            AsyncScheduler.run(() -> {
                // Binding 0 and 666 to the two INTERVAL placeholders selects rows newer than 666
                // hours ago and older than now, oldest first.
                Result<Record> records = SQL.getSlaveJooq().fetch(
                        "SELECT `server_id`, `time`, `info` FROM `player_logs`" +
                                " WHERE (`time` < NOW() - INTERVAL ? HOUR)" +
                                " AND (`time` > NOW() - INTERVAL ? HOUR)" +
                                " AND `player_id`=?" +
                                " ORDER BY `time` ASC "
                        , 0, 666, id);
                StringBuilder list = new StringBuilder();
                list.append("§eEvents by player '").append(name).append("':\n");
                records.map(DefaultPlayerLoggerService.logMapper).forEach(list::append);
                // The whole list goes to the paste call regardless of length, and the sender
                // receives only its return value.
                String paste = PasteUtils.paste("DrasaVel Logs", "Все логи игрока " + name, list.toString());
                sender.sendMessage(paste);
            });
        });
    }
}

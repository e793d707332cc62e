/*
 * Records player actions in `player_logs` and turns stored rows back into coloured chat lines. log
 * resolves this server's id on the calling thread and hands only the insert to AsyncScheduler.run.
 */
package net.drasavel.core.service.playerlogger;

import java.sql.Timestamp;
import java.time.format.DateTimeFormatter;

import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.BukkitServer;
import net.drasavel.core.api.BukkitServerService;
import net.drasavel.core.api.PlayerLoggerService;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServerUtils;
import net.drasavel.core.service.bukkitserver.DefaultBukkitServerService;

import org.jooq.Record;
import org.jooq.RecordMapper;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Writes `player_logs` on the slave database: the player, this server's id, the time and the text.
 */
@Service
public class DefaultPlayerLoggerService implements PlayerLoggerService {

    private static final DateTimeFormatter TIME_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /**
     * One `player_logs` row (server_id, time, info) as a chat line ending in a newline, e.g.
     * "§7[2024-01-02 10:00:00] §ehub-1§7: §fjoined server hub-1\n".
     */
    public static final RecordMapper<Record, String> logMapper = record -> {
        int serverId = record.get("server_id", int.class);
        // The mapper is static, so it reaches the server list through the static instance rather
        // than the injected service; an unknown id prints as "#" plus the number.
        BukkitServer server = DefaultBukkitServerService.getInstance().getServer(serverId);
        String time = record.get("time", Timestamp.class).toLocalDateTime().format(TIME_FORMAT);
        return "§7[" + time + "] §e" + (server == null ? "#" + serverId : server.getName()) + "§7: §f" + record.get("info", String.class) + "\n";
    };

    @Autowired
    private BukkitServerService serverService;

    @Override
    public void log(int playerId, String info) {
        BukkitServer server = serverService.getServer(ServerUtils.CURRENT_SERVER_NAME);
        // A server missing from the list is logged with id -1; the insert leaves `time` unset, so
        // that value comes from the table.
        int serverId = server == null ? -1 : server.getId();
        AsyncScheduler.run(() -> SQL.getSlaveJooq().execute("INSERT INTO `player_logs`(`player_id`, `server_id`, `info`) VALUES (?,?,?)", playerId, serverId, info));
    }
}

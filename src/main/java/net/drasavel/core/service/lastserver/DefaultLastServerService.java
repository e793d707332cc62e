package net.drasavel.core.service.lastserver;

import net.drasavel.core.api.BukkitServer;
import net.drasavel.core.api.BukkitServerService;
import net.drasavel.core.api.LastServerService;
import net.drasavel.core.api.Redis;
import net.drasavel.core.api.SQL;

import org.jooq.Record;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * The server a player is on now (Redis "user:&lt;id&gt;:server", kept by the proxy while he is
 * online), else the server of his last stored session (`sessions` on the slave database).
 */
@Service
public class DefaultLastServerService implements LastServerService {

    @Autowired
    private BukkitServerService serverService;

    @Override
    public int getLastServer(int playerId) {
        String current = Redis.getJedis().get("user:" + playerId + ":server");
        BukkitServer server = current == null ? null : serverService.getServer(current);
        if (server != null) return server.getId();
        Record record = SQL.getSlaveJooq().fetchOne("SELECT `server_type` FROM `sessions` WHERE `player_id`=? ORDER BY `date` DESC LIMIT 1", playerId);
        return record == null ? -1 : record.get("server_type", int.class);
    }
}

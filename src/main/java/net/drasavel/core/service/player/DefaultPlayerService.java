/*
 * Looks up players by name or id. It serves a cached PlayerData when one is held and otherwise
 * builds it from the `players` row plus the player's `player_settings` rows. Each load stores the
 * same new object in both caches, so a miss through either lookup refreshes both. Names are cache
 * keys in lower case. Players with no row are not cached, so each lookup of an unknown name or id
 * queries the database again.
 */
package net.drasavel.core.service.player;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;

import java.sql.Timestamp;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import net.drasavel.core.api.Lang;
import net.drasavel.core.api.PlayerData;
import net.drasavel.core.api.PlayerService;
import net.drasavel.core.api.SQL;

import org.jooq.Record;
import org.springframework.stereotype.Service;

/**
 * Reads `players` rows (and `player_settings`) and keeps them ten minutes after the last use. One
 * PlayerData object is shared by the name and the id lookups.
 */
@Service
public class DefaultPlayerService implements PlayerService {

    /**
     * The two caches expire independently: reading a player by id does not refresh the name entry,
     * so one entry can outlive the other.
     */
    private final Cache<String, PlayerData> byName = Caffeine.newBuilder().expireAfterAccess(10, TimeUnit.MINUTES).build();
    private final Cache<Integer, PlayerData> byId = Caffeine.newBuilder().expireAfterAccess(10, TimeUnit.MINUTES).build();

    @Override
    public PlayerData getPlayer(String name) {
        PlayerData data = byName.getIfPresent(name.toLowerCase());
        // On a miss the query uses the name as given, not lowered; load then caches the result
        // under the lowered form of the stored name.
        return data != null ? data : load(SQL.getJooq().fetchOne("SELECT * FROM `players` WHERE `name`=?", name));
    }

    @Override
    public PlayerData getPlayer(int id) {
        PlayerData data = byId.getIfPresent(id);
        return data != null ? data : load(SQL.getJooq().fetchOne("SELECT * FROM `players` WHERE `id`=?", id));
    }

    @Override
    public Map<Integer, PlayerData> getPlayers(Collection<Integer> ids) {
        Map<Integer, PlayerData> players = new HashMap<>();
        for (Integer id : ids) {
            // Unknown ids are kept as keys with a null value, and each uncached id costs its own
            // queries.
            players.put(id, getPlayer(id));
        }
        return players;
    }

    @Override
    public void removeCache(String name) {
        PlayerData data = byName.asMap().remove(name.toLowerCase());
        // When the name entry has already expired, the id cache is scanned for a player with that
        // name, compared case-insensitively, so the id entry is removed as well.
        if (data != null) byId.invalidate(data.getId());
        else byId.asMap().values().removeIf(d -> d.getName().toLowerCase().equals(name.toLowerCase()));
    }

    /**
     * Null for no row. Null columns read as: lang null, times 0, region "".
     */
    private PlayerData load(Record record) {
        if (record == null) return null;
        int id = record.get("id", int.class);
        Map<String, String> settings = new ConcurrentHashMap<>();
        SQL.getJooq().fetch("SELECT `setting`, `status` FROM `player_settings` WHERE `player_id`=?", id)
                .forEach(setting -> settings.put(setting.get("setting", String.class), setting.get("status", String.class)));
        Integer lang = record.get("lang", Integer.class);
        Timestamp lastOnline = record.get("last_online", Timestamp.class);
        Timestamp registration = record.get("registration", Timestamp.class);
        Long online = record.get("online", Long.class);
        String region = record.get("region", String.class);
        Integer version = record.get("version", Integer.class);
        PlayerData data = new PlayerData(id,
                record.get("name", String.class),
                lang == null || lang < 0 || lang >= Lang.values().length ? null : Lang.values()[lang],
                record.get("last_ip", String.class),
                lastOnline == null ? 0 : lastOnline.getTime(),
                registration == null ? 0 : registration.getTime(),
                online == null ? 0 : online,
                region == null ? "" : region,
                Boolean.TRUE.equals(record.get("auto_login", Boolean.class)),
                Boolean.TRUE.equals(record.get("premium", Boolean.class)),
                version == null ? 0 : version,
                settings);
        byName.put(data.getName().toLowerCase(), data);
        byId.put(id, data);
        return data;
    }
}

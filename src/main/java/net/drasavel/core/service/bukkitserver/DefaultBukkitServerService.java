/*
 * Keeps an in-memory map of known servers, filled from the servers table when the bean initializes
 * and refreshed on each Redis "server.init" message. Lookups by name hit the map directly, lookups
 * by id and the hub choice scan its values, and a static field exposes the bean to code outside
 * the Spring context.
 */
package net.drasavel.core.service.bukkitserver;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.annotation.PostConstruct;

import lombok.Getter;
import net.drasavel.core.api.BukkitServer;
import net.drasavel.core.api.BukkitServerService;
import net.drasavel.core.api.InitBeforeAll;
import net.drasavel.core.api.Redis;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServerUtils;

import org.springframework.stereotype.Service;

import ua.lokha.jediswrapper.JedisPubSubListener;

/**
 * The rows of `servers`, keyed by name; read at start-up and again whenever a server announces
 * itself on Redis "server.init".
 */
@Service
@InitBeforeAll
public class DefaultBukkitServerService implements BukkitServerService {

    /**
     * Set by the constructor, so it is null until Spring has created the bean.
     */
    private static DefaultBukkitServerService instance;

    /** Mutable: a server registering itself puts its entry here. */
    @Getter
    private final Map<String, BukkitServer> serverMap = new ConcurrentHashMap<>();

    public DefaultBukkitServerService() {
        instance = this;
    }

    public static DefaultBukkitServerService getInstance() {
        return instance;
    }

    @PostConstruct
    public void onInit() {
        load();
        // The message body is ignored; every notification re-reads the whole table.
        Redis.getJedis().subscribe((JedisPubSubListener) (channel, message) -> load(), "server.init");
    }

    private void load() {
        SQL.getJooq().fetch("SELECT * FROM `servers`").forEach(record -> {
            BukkitServer server = BukkitServerUtils.fromRecord(record);
            // Rows replace entries of the same name, and load removes none, so a server deleted
            // from the table keeps its entry.
            serverMap.put(server.getName(), server);
        });
    }

    @Override
    public BukkitServer getServer(String name) {
        return serverMap.get(name);
    }

    @Override
    public BukkitServer getServer(int id) {
        // A linear scan over the values; null when no entry has the id.
        return serverMap.values().stream().filter(server -> server.getId() == id).findFirst().orElse(null);
    }

    @Override
    public Collection<BukkitServer> getServers() {
        return new ArrayList<>(serverMap.values());
    }

    /**
     * "hub-1", else the first hub by name, else this server when no hub is known.
     */
    @Override
    public BukkitServer getHub() {
        BukkitServer hub = serverMap.get("hub-1");
        if (hub != null) return hub;
        // Names compare as text, so with hub-2 and hub-10 known, hub-10 is picked; the fallback is
        // null when this server has no row.
        return serverMap.values().stream()
                .filter(server -> server.getName().startsWith("hub"))
                .min(Comparator.comparing(BukkitServer::getName))
                .orElse(serverMap.get(ServerUtils.CURRENT_SERVER_NAME));
    }
}

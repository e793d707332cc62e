package net.drasavel.core.api;

import java.time.LocalDateTime;
import java.util.List;

/**
 * Published as JSON on Redis "server.status": the server, its online players and the time. The
 * time is kept as ISO-8601 text, so Gson's reflective adapter never has to look into java.time.
 */
public class BukkitServerStatus {
    private final String server;
    private final List<String> players;
    private final String time;

    public BukkitServerStatus(String serverName, List<String> playerNames, LocalDateTime time) {
        this.server = serverName;
        this.players = playerNames;
        this.time = time.toString();
    }
}

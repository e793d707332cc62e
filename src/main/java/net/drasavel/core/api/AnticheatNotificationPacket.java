package net.drasavel.core.api;

import com.google.gson.Gson;

/**
 * A report that the player with this session id is suspected of cheating. JSON on the Redis
 * channel {@value #CHANNEL}.
 */
public class AnticheatNotificationPacket {
    public static final String CHANNEL = "anticheat-notification";
    private static final Gson gson = new Gson();

    private final int sessionId;
    private final String reason;

    public AnticheatNotificationPacket(int sessionId, String reason) {
        this.sessionId = sessionId;
        this.reason = reason;
    }

    public String serialize() {
        return gson.toJson(this);
    }
}

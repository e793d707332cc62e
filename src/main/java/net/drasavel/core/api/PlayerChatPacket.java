package net.drasavel.core.api;

import com.google.gson.Gson;

/**
 * Asks the other side (the proxy for BUNGEE) to run {@code text} as chat or a command of the
 * player with this session id. JSON on the Redis channel {@value #CHANNEL}.
 */
public class PlayerChatPacket {
    public static final String CHANNEL = "player-chat";
    private static final Gson gson = new Gson();

    private final int sessionId;
    private final String text;
    private final Direction direction;

    public PlayerChatPacket(int sessionId, String text, Direction direction) {
        this.sessionId = sessionId;
        this.text = text;
        this.direction = direction;
    }

    public String serialize() {
        return gson.toJson(this);
    }

    /** Where the text is run. */
    public enum Direction {
        BUNGEE,
        BUKKIT
    }
}

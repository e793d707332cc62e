package net.drasavel.core.api;

import java.util.ArrayList;
import java.util.Collection;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * A change of a player's ignore list, sent by the proxy as JSON on the Redis channel
 * "ignore-handler": {"sessionId": 1, "players": [2, 3], "ignoreAction": "IGNORE_ADD"}.
 */
public class IgnorePacket {
    private static final Gson gson = new Gson();

    private int sessionId;
    private Collection<Integer> players = new ArrayList<>();
    private IgnoreAction ignoreAction;

    /** Null when the text is not such a packet. */
    public static IgnorePacket fromJSON(String json) {
        try {
            IgnorePacket packet = gson.fromJson(json, IgnorePacket.class);
            return packet == null || packet.ignoreAction == null ? null : packet;
        } catch (JsonParseException e) {
            return null;
        }
    }

    public int getSessionId() {
        return sessionId;
    }

    public Collection<Integer> getPlayers() {
        return players;
    }

    public IgnoreAction getIgnoreAction() {
        return ignoreAction;
    }
}

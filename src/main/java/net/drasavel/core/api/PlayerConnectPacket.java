package net.drasavel.core.api;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import com.google.gson.Gson;

import it.unimi.dsi.fastutil.ints.IntSet;

/**
 * Asks the proxy to move the players to one of the servers. JSON on the Redis channel
 * {@value #CHANNEL}.
 */
public class PlayerConnectPacket {
    public static final String CHANNEL = "player-connect";
    private static final Gson gson = new Gson();

    private final int[] playerIds;
    private final List<String> serverNames;

    public PlayerConnectPacket(IntSet playerIds, Collection<String> serverNames) {
        this.playerIds = playerIds.toIntArray();
        this.serverNames = new ArrayList<>(serverNames);
    }

    public String serialize() {
        return gson.toJson(this);
    }
}

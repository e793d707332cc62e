package net.drasavel.core.api;

import java.util.Collection;
import java.util.Map;

/**
 * Cached, blocking access to `players` rows. Callers run it off the main thread.
 */
public interface PlayerService {

    /** Null when no row has this name (ignoring case). */
    PlayerData getPlayer(String name);

    /** Null when no row has this id. */
    PlayerData getPlayer(int id);

    /** One entry per id; the value is null for unknown ids. */
    Map<Integer, PlayerData> getPlayers(Collection<Integer> ids);

    /** The next lookup of this name reads the database again. */
    void removeCache(String name);
}

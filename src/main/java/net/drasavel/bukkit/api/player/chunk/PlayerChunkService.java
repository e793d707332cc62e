/*
 * Turns a session's current position, or any location, into chunk coordinates and passes the
 * runnable to the one abstract method that takes chunk x and z.
 */
package net.drasavel.bukkit.api.player.chunk;

import net.drasavel.bukkit.api.player.Session;

import org.bukkit.Location;

public interface PlayerChunkService {

    default void runOnWatchingChunk(Session session, Runnable runnable) {
        runOnWatchingChunk(session, session.getPlayer().getLocation(), runnable);
    }

    default void runOnWatchingChunk(Session session, Location location, Runnable runnable) {
        // A right shift by 4 divides by 16 and rounds toward negative infinity, so block x -1
        // falls in chunk -1, not chunk 0.
        runOnWatchingChunk(session, location.getBlockX() >> 4, location.getBlockZ() >> 4, runnable);
    }

    void runOnWatchingChunk(Session session, int x, int z, Runnable runnable);

}

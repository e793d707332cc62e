// Stand-in for Paper 1.16.1 server internals: which players have a chunk within their distance.
package com.destroystokyo.paper.util.misc;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;
import java.util.function.ToIntFunction;

import net.minecraft.server.v1_16_R1.ChunkCoordIntPair;
import net.minecraft.server.v1_16_R1.EntityPlayer;

/**
 * Worked out from the players' positions at each call.
 */
public class PlayerAreaMap {
    private final List<EntityPlayer> players;
    private final ToIntFunction<EntityPlayer> distance;
    /** Players taken out of the map (e.g. while their chunks are reloaded). */
    private final Set<EntityPlayer> removed = Collections.newSetFromMap(new IdentityHashMap<>());

    public PlayerAreaMap(List<EntityPlayer> players, ToIntFunction<EntityPlayer> distance) {
        this.players = players;
        this.distance = distance;
    }

    public void add(EntityPlayer player) {
        removed.remove(player);
    }

    public void remove(EntityPlayer player) {
        removed.add(player);
    }

    /** The players whose distance covers the chunk; null when there are none. */
    public PooledLinkedHashSets.PooledObjectLinkedOpenHashSet<EntityPlayer> getObjectsInRange(int chunkX, int chunkZ) {
        PooledLinkedHashSets.PooledObjectLinkedOpenHashSet<EntityPlayer> result = null;
        for (EntityPlayer player : players) {
            if (removed.contains(player)) continue;
            int range = distance.applyAsInt(player);
            int playerX = (int) Math.floor(player.locX()) >> 4;
            int playerZ = (int) Math.floor(player.locZ()) >> 4;
            if (Math.abs(playerX - chunkX) <= range && Math.abs(playerZ - chunkZ) <= range) {
                if (result == null) result = new PooledLinkedHashSets.PooledObjectLinkedOpenHashSet<>();
                result.set.add(player);
            }
        }
        return result;
    }

    public PooledLinkedHashSets.PooledObjectLinkedOpenHashSet<EntityPlayer> getObjectsInRange(ChunkCoordIntPair chunk) {
        return getObjectsInRange(chunk.x, chunk.z);
    }
}

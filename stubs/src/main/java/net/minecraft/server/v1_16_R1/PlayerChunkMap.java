// Stand-in for Minecraft 1.16.1 server internals (NMS): which players are near which chunks, and the trackers of entities.
package net.minecraft.server.v1_16_R1;

import com.destroystokyo.paper.util.misc.PlayerAreaMap;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.bukkit.Bukkit;

public class PlayerChunkMap {
    private final WorldServer world;
    /** The players whose view distance covers a chunk. */
    public final PlayerAreaMap playerViewDistanceBroadcastMap;

    public PlayerChunkMap(WorldServer world) {
        this.world = world;
        this.playerViewDistanceBroadcastMap = new PlayerAreaMap(world.players, player -> Bukkit.getViewDistance());
    }

    public PlayerChunk getVisibleChunk(long key) {
        ChunkCoordIntPair pos = new ChunkCoordIntPair(key);
        return new PlayerChunk(pos, world.getChunkAt(pos.x, pos.z));
    }

    void addPlayerToDistanceMaps(EntityPlayer player) {
        playerViewDistanceBroadcastMap.add(player);
    }

    void removePlayerFromDistanceMaps(EntityPlayer player) {
        playerViewDistanceBroadcastMap.remove(player);
    }

    /** Follows one entity: the players that see it and the range they see it from. */
    public static class EntityTracker {
        final EntityTrackerEntry trackerEntry;
        final Entity tracker;
        int trackingDistance;
        Map<EntityPlayer, Boolean> trackedPlayerMap = new HashMap<>();
        Set<EntityPlayer> trackedPlayers = trackedPlayerMap.keySet();

        public EntityTracker(Entity entity, WorldServer world) {
            this.tracker = entity;
            this.trackerEntry = new EntityTrackerEntry(world, entity);
            // spigot.yml defaults: players 48 blocks, other entities 32
            this.trackingDistance = entity instanceof EntityPlayer ? 48 : 32;
        }
    }
}

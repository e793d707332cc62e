/*
 * Implements the chunk-watch check for the v1_16_R1 server profile. It asks the world's
 * view-distance broadcast map which players are in range of the chunk, and reports whether this
 * player's handle is among them.
 */
package net.drasavel.bukkit.service.playerchunk;

import com.destroystokyo.paper.util.misc.PooledLinkedHashSets;

import net.minecraft.server.v1_16_R1.EntityPlayer;
import net.minecraft.server.v1_16_R1.WorldServer;

import org.bukkit.craftbukkit.v1_16_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

@Profile("v1_16_R1")
@Component
public class v1_16_R1_PlayerChunkNMS implements PlayerChunkNMS {

    @Override
    public boolean isPlayerWatchingChunk(Player player, int chunkX, int chunkZ) {
        final EntityPlayer handle = ((CraftPlayer) player).getHandle();
        final WorldServer world = handle.getWorldServer();
        // The lookup is keyed by the chunk's x and z coordinates and returns a pooled set of the
        // players in range.
        PooledLinkedHashSets.PooledObjectLinkedOpenHashSet<EntityPlayer> objectsInRange = world.chunkProvider.playerChunkMap.playerViewDistanceBroadcastMap.getObjectsInRange(chunkX, chunkZ);
        // A null set means no player is in range, so the check returns false rather than
        // dereferencing null.
        return objectsInRange != null && objectsInRange.contains(handle);
    }
}

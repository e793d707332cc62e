/*
 * Implements the chunk-watch check for the v1_12_R1 server profile. It passes the player's native
 * handle and the chunk coordinates to the world's player chunk map.
 */
package net.drasavel.bukkit.service.playerchunk;

import net.minecraft.server.v1_12_R1.EntityPlayer;
import net.minecraft.server.v1_12_R1.WorldServer;

import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

@Profile("v1_12_R1")
@Component
public class v1_12_R1_PlayerChunkNMS implements PlayerChunkNMS {

    @Override
    public boolean isPlayerWatchingChunk(Player player, int chunkX, int chunkZ) {
        final EntityPlayer handle = ((CraftPlayer) player).getHandle();
        // The cast assumes the player's world is a WorldServer.
        final WorldServer world = (WorldServer) handle.getWorld();
        // The boolean is returned directly from the chunk map's check.
        return world.getPlayerChunkMap().a(handle, chunkX, chunkZ);
    }
}

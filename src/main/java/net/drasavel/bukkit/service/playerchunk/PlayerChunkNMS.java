/*
 * Checks whether a player is watching a chunk, with one implementation per server version.
 */
package net.drasavel.bukkit.service.playerchunk;

import net.drasavel.bukkit.api.VersionDependent;

import org.bukkit.entity.Player;

@VersionDependent
public interface PlayerChunkNMS {
    boolean isPlayerWatchingChunk(Player player, int chunkX, int chunkZ);
}

/*
 * Exposes over JMX the sum of getChunkCount across all worlds.
 */
package net.drasavel.bukkit.service.jmx;

import org.bukkit.Bukkit;
import org.bukkit.World;

public class Chunks implements ChunksMBean {
    @Override
    public int getChunks() {
        int result = 0;
        for (World world : Bukkit.getWorlds()) {
            result += world.getChunkCount();
        }
        return result;
    }
}

/*
 * Sums the loaded chunk counts across every world, recomputed on each call.
 */
package net.drasavel.bukkit.service.utils.jmx;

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

// Stand-in for the Bukkit API (host server): Block, one block position of a world.
package org.bukkit.block;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.metadata.Metadatable;

/**
 * Declares fewer methods than Bukkit's Block, which also has getFace, getLightLevel and
 * breakNaturally.
 */
public interface Block extends Metadatable {
    byte getData();

    BlockData getBlockData();

    Block getRelative(int modX, int modY, int modZ);

    Block getRelative(BlockFace face);

    Block getRelative(BlockFace face, int distance);

    Material getType();

    World getWorld();

    int getX();

    int getY();

    int getZ();

    Location getLocation();

    Location getLocation(Location loc);

    Chunk getChunk();

    void setBlockData(BlockData data);

    void setBlockData(BlockData data, boolean applyPhysics);

    void setType(Material type);

    void setType(Material type, boolean applyPhysics);

    BlockState getState();

    Biome getBiome();

    void setBiome(Biome bio);

    boolean isEmpty();

    boolean isLiquid();
}

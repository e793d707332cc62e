// Stand-in for the Bukkit API (host server): BlockState, a captured copy of a block.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.metadata.Metadatable;

public interface BlockState extends Metadatable {
    Block getBlock();

    Material getType();

    void setType(Material type);

    BlockData getBlockData();

    World getWorld();

    int getX();

    int getY();

    int getZ();

    Location getLocation();

    boolean update();

    boolean update(boolean force);
}

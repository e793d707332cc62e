// Stand-in for WorldEdit: Region, a set of block positions in a world.
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.Vector2D;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;

import java.util.Set;

public interface Region extends Iterable<BlockVector3> {
    BlockVector3 getMinimumPoint();

    BlockVector3 getMaximumPoint();

    int getWidth();

    int getHeight();

    int getLength();

    boolean contains(BlockVector3 position);

    void expand(BlockVector3... changes);

    void shift(BlockVector3 change);

    /**
     * The chunks (x and z in chunk units) the region touches.
     */
    Set<Vector2D> getChunks();

    World getWorld();
}

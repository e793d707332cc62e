// Stand-in for WorldEdit: CuboidRegion, the box between two corners.
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.BlockVector2D;
import com.sk89q.worldedit.Vector2D;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.World;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class CuboidRegion implements FlatRegion {
    private final World world;
    private BlockVector3 pos1;
    private BlockVector3 pos2;

    public CuboidRegion(World world, BlockVector3 pos1, BlockVector3 pos2) {
        this.world = world;
        this.pos1 = pos1;
        this.pos2 = pos2;
    }

    @Override
    public BlockVector3 getMinimumPoint() {
        return pos1.getMinimum(pos2);
    }

    @Override
    public BlockVector3 getMaximumPoint() {
        return pos1.getMaximum(pos2);
    }

    @Override
    public int getWidth() {
        return getMaximumPoint().getX() - getMinimumPoint().getX() + 1;
    }

    @Override
    public int getHeight() {
        return getMaximumPoint().getY() - getMinimumPoint().getY() + 1;
    }

    @Override
    public int getLength() {
        return getMaximumPoint().getZ() - getMinimumPoint().getZ() + 1;
    }

    @Override
    public boolean contains(BlockVector3 p) {
        BlockVector3 min = getMinimumPoint();
        BlockVector3 max = getMaximumPoint();
        return p.getX() >= min.getX() && p.getX() <= max.getX() && p.getY() >= min.getY() && p.getY() <= max.getY()
                && p.getZ() >= min.getZ() && p.getZ() <= max.getZ();
    }

    /**
     * Each positive component moves the maximum side out, each negative one the minimum side.
     */
    @Override
    public void expand(BlockVector3... changes) {
        BlockVector3 min = getMinimumPoint();
        BlockVector3 max = getMaximumPoint();
        for (BlockVector3 c : changes) {
            min = min.add(BlockVector3.at(Math.min(c.getX(), 0), Math.min(c.getY(), 0), Math.min(c.getZ(), 0)));
            max = max.add(BlockVector3.at(Math.max(c.getX(), 0), Math.max(c.getY(), 0), Math.max(c.getZ(), 0)));
        }
        // After expanding, this stub makes pos1 the minimum and pos2 the maximum corner, unlike
        // WorldEdit, which moves whichever corner lies on each side.
        pos1 = min;
        pos2 = max;
    }

    @Override
    public void shift(BlockVector3 change) {
        pos1 = pos1.add(change);
        pos2 = pos2.add(change);
    }

    @Override
    public Set<Vector2D> getChunks() {
        Set<Vector2D> chunks = new LinkedHashSet<>();
        BlockVector3 min = getMinimumPoint();
        BlockVector3 max = getMaximumPoint();
        for (int x = min.getX() >> 4; x <= max.getX() >> 4; x++) {
            for (int z = min.getZ() >> 4; z <= max.getZ() >> 4; z++) {
                chunks.add(new BlockVector2D(x, z));
            }
        }
        return chunks;
    }

    @Override
    public Iterator<BlockVector3> iterator() {
        // Every position is built into a list before iterating, unlike WorldEdit's iterator, which
        // walks the box without storing it.
        List<BlockVector3> positions = new ArrayList<>();
        BlockVector3 min = getMinimumPoint();
        BlockVector3 max = getMaximumPoint();
        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int y = min.getY(); y <= max.getY(); y++) {
                for (int z = min.getZ(); z <= max.getZ(); z++) {
                    positions.add(BlockVector3.at(x, y, z));
                }
            }
        }
        return positions.iterator();
    }

    @Override
    public Iterable<BlockVector2D> asFlatRegion() {
        List<BlockVector2D> columns = new ArrayList<>();
        BlockVector3 min = getMinimumPoint();
        BlockVector3 max = getMaximumPoint();
        for (int x = min.getX(); x <= max.getX(); x++) {
            for (int z = min.getZ(); z <= max.getZ(); z++) {
                columns.add(new BlockVector2D(x, z));
            }
        }
        return columns;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public String toString() {
        return "CuboidRegion" + getMinimumPoint() + " - " + getMaximumPoint();
    }
}

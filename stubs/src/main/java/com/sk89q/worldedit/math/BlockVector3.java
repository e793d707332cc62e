// Stand-in for WorldEdit (WE 7): BlockVector3, an immutable block position.
package com.sk89q.worldedit.math;

import java.io.Serializable;

public final class BlockVector3 implements Serializable {
    public static final BlockVector3 ZERO = new BlockVector3(0, 0, 0);

    private final int x;
    private final int y;
    private final int z;

    private BlockVector3(int x, int y, int z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public static BlockVector3 at(int x, int y, int z) {
        return new BlockVector3(x, y, z);
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }

    public int getZ() {
        return z;
    }

    public BlockVector3 add(BlockVector3 other) {
        return at(x + other.x, y + other.y, z + other.z);
    }

    public BlockVector3 subtract(BlockVector3 other) {
        return at(x - other.x, y - other.y, z - other.z);
    }

    public BlockVector3 getMinimum(BlockVector3 other) {
        return at(Math.min(x, other.x), Math.min(y, other.y), Math.min(z, other.z));
    }

    public BlockVector3 getMaximum(BlockVector3 other) {
        return at(Math.max(x, other.x), Math.max(y, other.y), Math.max(z, other.z));
    }

    @Override
    public boolean equals(Object o) {
        // Only the block id is checked here; 123 gives "legacy:123:5" and its data part is not
        // read.
        return o instanceof BlockVector3 && ((BlockVector3) o).x == x && ((BlockVector3) o).y == y && ((BlockVector3) o).z == z;
    }

    @Override
    public int hashCode() {
        return (x * 31 + y) * 31 + z;
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}

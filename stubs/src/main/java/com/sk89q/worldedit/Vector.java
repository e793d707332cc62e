// Stand-in for WorldEdit (WE 6): Vector, a position with double coordinates.
package com.sk89q.worldedit;

import com.sk89q.worldedit.math.BlockVector3;

public class Vector {
    private final double x;
    private final double y;
    private final double z;

    public Vector(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockY() {
        return (int) Math.floor(y);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    public BlockVector3 toBlockVector3() {
        return BlockVector3.at(getBlockX(), getBlockY(), getBlockZ());
    }

    @Override
    public String toString() {
        return "(" + x + ", " + y + ", " + z + ")";
    }
}

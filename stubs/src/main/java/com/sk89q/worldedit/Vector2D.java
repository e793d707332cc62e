// Stand-in for WorldEdit (WE 6): Vector2D, a point on the x-z plane (chunk and column positions).
package com.sk89q.worldedit;

public class Vector2D {
    private final double x;
    private final double z;

    public Vector2D(double x, double z) {
        this.x = x;
        this.z = z;
    }

    public double getX() {
        return x;
    }

    public double getZ() {
        return z;
    }

    public int getBlockX() {
        return (int) Math.floor(x);
    }

    public int getBlockZ() {
        return (int) Math.floor(z);
    }

    public BlockVector2D toBlockVector2D() {
        return new BlockVector2D(getBlockX(), getBlockZ());
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Vector2D && ((Vector2D) o).x == x && ((Vector2D) o).z == z;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(x) * 31 + Double.hashCode(z);
    }

    @Override
    public String toString() {
        return "(" + x + ", " + z + ")";
    }
}

// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a block position.
package net.minecraft.server.v1_12_R1;

public class BlockPosition {
    public BlockPosition(int x, int y, int z) {
    }

    public BlockPosition(double x, double y, double z) {
    }

    public int getX() {
        return 0;
    }

    public int getY() {
        return 0;
    }

    public int getZ() {
        return 0;
    }
}

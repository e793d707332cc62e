// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a block type.
package net.minecraft.server.v1_12_R1;

public class Block {
    protected float strength;

    public static Block getById(int id) {
        return null;
    }

    public static int getCombinedId(IBlockData data) {
        return 0;
    }

    public IBlockData fromLegacyData(int data) {
        return null;
    }
}

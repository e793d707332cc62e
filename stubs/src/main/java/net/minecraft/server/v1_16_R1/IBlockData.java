// Stand-in for Minecraft 1.16.1 server internals (NMS): a block state.
package net.minecraft.server.v1_16_R1;

public class IBlockData {
    private final Block block;
    /** The block's hardness; the stand-in has no table of hardnesses, so it stays 0. */
    public float strength;

    public IBlockData(Block block) {
        this.block = block;
    }

    public Block getBlock() {
        return block;
    }
}

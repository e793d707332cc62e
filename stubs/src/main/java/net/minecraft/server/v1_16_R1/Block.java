// Stand-in for Minecraft 1.16.1 server internals (NMS): a block type.
package net.minecraft.server.v1_16_R1;

public class Block {
    private final IBlockData blockData = new IBlockData(this);

    public IBlockData getBlockData() {
        return blockData;
    }

    /** The network id of a block state; block types have one state each here. */
    public static int getCombinedId(IBlockData data) {
        return data == null ? 0 : Math.max(0, IRegistry.BLOCK.a(data.getBlock()));
    }
}

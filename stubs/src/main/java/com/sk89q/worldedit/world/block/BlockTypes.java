// Stand-in for WorldEdit (WE 7): BlockTypes, the block kinds the callers name.
package com.sk89q.worldedit.world.block;

public final class BlockTypes {
    public static final BlockType AIR = new BlockType("minecraft:air");
    public static final BlockType CHEST = new BlockType("minecraft:chest");

    private BlockTypes() {
    }
}

// Stand-in for WorldEdit (WE 7): BlockState, a block without its NBT data.
package com.sk89q.worldedit.world.block;

import com.sk89q.jnbt.CompoundTag;

public class BlockState {
    private final BlockType blockType;

    BlockState(BlockType blockType) {
        this.blockType = blockType;
    }

    public BlockType getBlockType() {
        return blockType;
    }

    public BaseBlock toBaseBlock() {
        return new BaseBlock(blockType, null);
    }

    public BaseBlock toBaseBlock(CompoundTag nbtData) {
        return new BaseBlock(blockType, nbtData);
    }
}

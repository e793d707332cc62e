// Stand-in for WorldEdit (WE 7/FAWE): BaseBlock, a block with its NBT data.
package com.sk89q.worldedit.world.block;

import com.sk89q.jnbt.CompoundTag;

import java.io.Serializable;

/**
 * A block built from a legacy numeric id and data keeps them in its type id ("legacy:<id>:<data>");
 * no legacy id table is modelled, so such a block cannot be placed in a Bukkit world.
 */
public class BaseBlock implements Serializable {
    private final BlockType blockType;
    private final CompoundTag nbtData;

    public BaseBlock(int id, int data) {
        this(id == 0 ? BlockTypes.AIR : new BlockType("legacy:" + id + ":" + data), null);
    }

    BaseBlock(BlockType blockType, CompoundTag nbtData) {
        this.blockType = blockType;
        this.nbtData = nbtData;
    }

    public BlockType getBlockType() {
        return blockType;
    }

    public CompoundTag getNbtData() {
        return nbtData;
    }

    public BlockState toImmutableState() {
        return new BlockState(blockType);
    }
}

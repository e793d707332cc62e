// Stand-in for WorldEdit (WE 6): BaseBlock, a block by legacy numeric id and data, with NBT data.
package com.sk89q.worldedit.blocks;

import com.sk89q.jnbt.CompoundTag;

public class BaseBlock {
    private short id;
    private short data;
    private CompoundTag nbtData;

    public BaseBlock(int id, int data) {
        this.id = (short) id;
        this.data = (short) data;
    }

    public int getId() {
        return id;
    }

    public int getData() {
        return data;
    }

    public CompoundTag getNbtData() {
        return nbtData;
    }

    public void setNbtData(CompoundTag nbtData) {
        this.nbtData = nbtData;
    }
}

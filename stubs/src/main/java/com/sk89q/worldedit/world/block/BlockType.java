// Stand-in for WorldEdit (WE 7): BlockType, a kind of block by its id (e.g. "minecraft:chest").
package com.sk89q.worldedit.world.block;

import java.io.Serializable;

public class BlockType implements Serializable {
    private final String id;

    public BlockType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public BlockState getDefaultState() {
        return new BlockState(this);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BlockType && ((BlockType) o).id.equals(id);
    }

    @Override
    public int hashCode() {
        return id.hashCode();
    }

    @Override
    public String toString() {
        return id;
    }
}

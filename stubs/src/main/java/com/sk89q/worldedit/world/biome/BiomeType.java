// Stand-in for WorldEdit (WE 7): BiomeType, a biome by its id (e.g. "minecraft:plains").
package com.sk89q.worldedit.world.biome;

public class BiomeType {
    private final String id;

    public BiomeType(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    @Override
    public String toString() {
        return id;
    }
}

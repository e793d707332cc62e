// Stand-in for WorldEdit (WE 6): Biomes, biome look-up helpers (named by callers as a type only).
package com.sk89q.worldedit.world.biome;

public final class Biomes {
    private Biomes() {
    }
}

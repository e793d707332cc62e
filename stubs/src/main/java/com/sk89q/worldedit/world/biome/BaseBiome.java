// Stand-in for WorldEdit (WE 6): BaseBiome, a biome (named by callers as a type only).
package com.sk89q.worldedit.world.biome;

public class BaseBiome {
}

// Stand-in for WorldEdit (WE 6): BiomeRegistry, the biomes a platform knows (named by callers as a type only).
package com.sk89q.worldedit.world.registry;

public interface BiomeRegistry {
}

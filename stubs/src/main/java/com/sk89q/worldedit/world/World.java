// Stand-in for WorldEdit: World, a world WorldEdit reads and writes blocks and biomes in.
package com.sk89q.worldedit.world;

import com.sk89q.worldedit.BlockVector2D;
import com.sk89q.worldedit.Vector2D;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.biome.BiomeType;
import com.sk89q.worldedit.world.block.BaseBlock;
import com.sk89q.worldedit.world.block.BlockState;

public interface World {
    String getName();

    BlockState getBlock(BlockVector3 position);

    boolean setBlock(BlockVector3 position, BaseBlock block);

    boolean setBiome(BlockVector2D position, BiomeType biome);

    /**
     * Relights the given chunks and returns how many were relit.
     */
    int fixLighting(Iterable<? extends Vector2D> chunks);
}

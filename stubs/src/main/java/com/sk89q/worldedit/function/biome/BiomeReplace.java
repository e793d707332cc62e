// Stand-in for WorldEdit: BiomeReplace, sets one biome on each column it is applied to.
package com.sk89q.worldedit.function.biome;

import com.sk89q.worldedit.BlockVector2D;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.function.FlatRegionFunction;
import com.sk89q.worldedit.world.biome.BiomeType;

public class BiomeReplace implements FlatRegionFunction {
    private final EditSession editSession;
    private final BiomeType biome;

    public BiomeReplace(EditSession editSession, BiomeType biome) {
        this.editSession = editSession;
        this.biome = biome;
    }

    @Override
    public boolean apply(BlockVector2D position) {
        return editSession.setBiome(position, biome);
    }
}

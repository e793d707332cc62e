// Stand-in for WorldEdit (Bukkit platform): BukkitAdapter, converts between Bukkit and WorldEdit types.
package com.sk89q.worldedit.bukkit;

import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.biome.BiomeType;
import com.sk89q.worldedit.world.block.BlockType;

import java.util.Locale;

import org.bukkit.Material;
import org.bukkit.block.Biome;

public final class BukkitAdapter {
    private BukkitAdapter() {
    }

    public static World adapt(org.bukkit.World world) {
        return new BukkitWorld(world);
    }

    public static BiomeType adapt(Biome biome) {
        return new BiomeType("minecraft:" + biome.name().toLowerCase(Locale.ROOT));
    }

    public static Biome adapt(BiomeType biome) {
        return Biome.valueOf(biome.getId().substring(biome.getId().indexOf(':') + 1).toUpperCase(Locale.ROOT));
    }

    public static BlockType asBlockType(Material material) {
        return new BlockType(material.getKey().toString());
    }
}

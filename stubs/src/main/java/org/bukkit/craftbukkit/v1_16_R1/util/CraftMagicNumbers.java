// Stand-in for CraftBukkit 1.16.1: the mapping between Bukkit materials and the server's blocks and items.
package org.bukkit.craftbukkit.v1_16_R1.util;

import java.util.Locale;

import net.minecraft.server.v1_16_R1.Block;
import net.minecraft.server.v1_16_R1.IBlockData;
import net.minecraft.server.v1_16_R1.IRegistry;
import net.minecraft.server.v1_16_R1.Item;
import net.minecraft.server.v1_16_R1.MinecraftKey;

import org.bukkit.Material;
import org.bukkit.block.data.BlockData;

public final class CraftMagicNumbers {
    public static final CraftMagicNumbers INSTANCE = new CraftMagicNumbers();

    private CraftMagicNumbers() {
    }

    private static MinecraftKey key(Material material) {
        return new MinecraftKey(material.name().toLowerCase(Locale.ROOT));
    }

    /** Null for materials that are no block. */
    public static Block getBlock(Material material) {
        return material == null ? null : IRegistry.BLOCK.get(key(material));
    }

    /** The block state for a material and old (pre-1.13) data; 1.16 materials need no data, so it is not used. */
    public static IBlockData getBlock(Material material, byte data) {
        Block block = getBlock(material);
        return block == null ? null : block.getBlockData();
    }

    /** Null for materials that are no item. */
    public static Item getItem(Material material) {
        return material == null ? null : IRegistry.ITEM.get(key(material));
    }

    public static Material getMaterial(Item item) {
        MinecraftKey key = item == null ? null : IRegistry.ITEM.getKey(item);
        return key == null ? null : Material.getMaterial(key.getKey().toUpperCase(Locale.ROOT));
    }

    /** The block data for a material and old data; the data is not used, as above. */
    public BlockData fromLegacy(Material material, byte data) {
        return material.createBlockData();
    }
}

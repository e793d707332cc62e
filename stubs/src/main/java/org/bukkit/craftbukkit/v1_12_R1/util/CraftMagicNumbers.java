// Stand-in for CraftBukkit 1.12.2, compile-only: materials to blocks.
package org.bukkit.craftbukkit.v1_12_R1.util;

import net.minecraft.server.v1_12_R1.Block;

import org.bukkit.Material;

public final class CraftMagicNumbers {
    public static Block getBlock(Material material) {
        return null;
    }
}

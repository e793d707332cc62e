// Stand-in for CraftBukkit 1.16.1: the mapping between Bukkit enchantments and the server's.
package org.bukkit.craftbukkit.v1_16_R1.enchantments;

import net.minecraft.server.v1_16_R1.MinecraftKey;

import org.bukkit.enchantments.Enchantment;

public final class CraftEnchantment {
    private CraftEnchantment() {
    }

    public static net.minecraft.server.v1_16_R1.Enchantment getRaw(Enchantment enchantment) {
        return enchantment == null ? null : new net.minecraft.server.v1_16_R1.Enchantment(new MinecraftKey(enchantment.getKey().toString()));
    }
}

// Stand-in for CraftBukkit 1.12.2, compile-only: an enchantment.
package org.bukkit.craftbukkit.v1_12_R1.enchantments;

import org.bukkit.enchantments.Enchantment;

public class CraftEnchantment {
    public static net.minecraft.server.v1_12_R1.Enchantment getRaw(Enchantment enchantment) {
        return null;
    }
}

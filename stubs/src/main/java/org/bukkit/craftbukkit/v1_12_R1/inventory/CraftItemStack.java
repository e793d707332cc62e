// Stand-in for CraftBukkit 1.12.2, compile-only: an item stack backed by the server's.
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import org.bukkit.inventory.ItemStack;

public final class CraftItemStack extends ItemStack {
    public static net.minecraft.server.v1_12_R1.ItemStack asNMSCopy(ItemStack stack) {
        return null;
    }

    public static ItemStack asBukkitCopy(net.minecraft.server.v1_12_R1.ItemStack stack) {
        return null;
    }

    public static CraftItemStack asCraftMirror(net.minecraft.server.v1_12_R1.ItemStack stack) {
        return null;
    }
}

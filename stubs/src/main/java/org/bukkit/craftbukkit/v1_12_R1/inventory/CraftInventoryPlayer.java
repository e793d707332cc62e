// Stand-in for CraftBukkit 1.12.2, compile-only: a player's inventory.
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import org.bukkit.inventory.PlayerInventory;

public abstract class CraftInventoryPlayer implements PlayerInventory {
    public net.minecraft.server.v1_12_R1.PlayerInventory getInventory() {
        return null;
    }
}

// Stand-in for CraftBukkit 1.12.2, compile-only: a plug-in's inventory.
package org.bukkit.craftbukkit.v1_12_R1.inventory;

import net.minecraft.server.v1_12_R1.IInventory;

import org.bukkit.inventory.Inventory;

public abstract class CraftInventoryCustom implements Inventory {
    public IInventory getInventory() {
        return null;
    }
}

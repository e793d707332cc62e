// Stand-in for CraftBukkit 1.16.1 (host server): CraftInventoryCrafting, a player's own 2x2 crafting grid and result.
package org.bukkit.craftbukkit.v1_16_R1.inventory;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.InventoryHolder;

public class CraftInventoryCrafting extends CraftInventory {
    public CraftInventoryCrafting(InventoryHolder owner) {
        super(owner, InventoryType.CRAFTING, 5, InventoryType.CRAFTING.getDefaultTitle());
    }
}

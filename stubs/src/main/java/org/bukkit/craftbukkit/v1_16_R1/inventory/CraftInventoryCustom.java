// Stand-in for CraftBukkit 1.16.1 (host server): CraftInventoryCustom, an inventory a plug-in made (menus).
package org.bukkit.craftbukkit.v1_16_R1.inventory;

import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.InventoryHolder;

public class CraftInventoryCustom extends CraftInventory implements net.minecraft.server.v1_16_R1.IInventory {
    public CraftInventoryCustom(InventoryHolder owner, InventoryType type, String title) {
        super(owner, type, type.getDefaultSize(), title);
    }

    public CraftInventoryCustom(InventoryHolder owner, int size, String title) {
        super(owner, InventoryType.CHEST, size, title);
    }

    /** The server's (NMS) side of this inventory: this one, whose "title" field plug-ins set by reflection. */
    public net.minecraft.server.v1_16_R1.IInventory getInventory() {
        return this;
    }
}

// Stand-in for the Bukkit API (host server): InventoryHolder, something that owns an inventory.
package org.bukkit.inventory;

public interface InventoryHolder {
    Inventory getInventory();
}

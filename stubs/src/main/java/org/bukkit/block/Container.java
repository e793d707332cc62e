// Stand-in for the Bukkit API (host server): Container, a block state holding an inventory.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;

public interface Container extends BlockState, InventoryHolder {
    Inventory getSnapshotInventory();
}

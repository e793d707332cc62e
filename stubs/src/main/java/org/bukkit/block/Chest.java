// Stand-in for the Bukkit API (host server): Chest, a chest block state.
package org.bukkit.block;

import org.bukkit.inventory.Inventory;

public interface Chest extends Container {
    Inventory getBlockInventory();
}

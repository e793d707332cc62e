// Stand-in for CraftBukkit 1.16.1 (host server): CraftChest, a chest or barrel with its 27 slots.
package org.bukkit.craftbukkit.v1_16_R1.block;

import org.bukkit.block.Chest;
import org.bukkit.craftbukkit.v1_16_R1.inventory.CraftInventory;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;

public class CraftChest extends CraftBlockState implements Chest {
    private final CraftInventory inventory;

    public CraftChest(CraftBlock block) {
        super(block);
        this.inventory = new CraftInventory(this, InventoryType.CHEST, 27, InventoryType.CHEST.getDefaultTitle());
    }

    @Override
    public Inventory getBlockInventory() {
        return inventory;
    }

    @Override
    public Inventory getInventory() {
        // Always the same 27 slots, while Bukkit returns the joined double-chest inventory.
        return inventory;
    }

    @Override
    public Inventory getSnapshotInventory() {
        CraftInventory copy = new CraftInventory(this, InventoryType.CHEST, 27, InventoryType.CHEST.getDefaultTitle());
        copy.setContents(inventory.getContents());
        return copy;
    }
}

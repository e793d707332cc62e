// Stand-in for the Bukkit API (host server): InventoryView, the top and bottom inventories a player sees.
package org.bukkit.inventory;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.inventory.InventoryType;

public abstract class InventoryView {
    public static final int OUTSIDE = -999;

    public abstract Inventory getTopInventory();

    public abstract Inventory getBottomInventory();

    public abstract HumanEntity getPlayer();

    public abstract InventoryType getType();

    public abstract String getTitle();

    public void setItem(int slot, ItemStack item) {
        Inventory inventory = getInventory(slot);
        if (inventory != null) {
            inventory.setItem(convertSlot(slot), item);
        }
    }

    public ItemStack getItem(int slot) {
        Inventory inventory = getInventory(slot);
        return inventory == null ? null : inventory.getItem(convertSlot(slot));
    }

    public final void setCursor(ItemStack item) {
        getPlayer().setItemOnCursor(item);
    }

    public final ItemStack getCursor() {
        return getPlayer().getItemOnCursor();
    }

    public final Inventory getInventory(int rawSlot) {
        if (rawSlot == OUTSIDE || rawSlot == -1 || rawSlot >= countSlots()) {
            return null;
        }
        return rawSlot < getTopInventory().getSize() ? getTopInventory() : getBottomInventory();
    }

    public int convertSlot(int rawSlot) {
        int topSize = getTopInventory().getSize();
        if (rawSlot < topSize) {
            return rawSlot;
        }
        int slot = rawSlot - topSize;
        if (getType() == InventoryType.CRAFTING) {
            if (slot < 4) {
                return 39 - slot;
            }
            if (slot > 39) {
                return 40;
            }
            slot -= 4;
        }
        return slot >= 27 ? slot - 27 : slot + 9;
    }

    public final InventoryType.SlotType getSlotType(int slot) {
        if (slot < 0) {
            return InventoryType.SlotType.OUTSIDE;
        }
        // Only the crafting view gets RESULT, CRAFTING or ARMOR here, whereas Bukkit also types
        // the slots of furnaces, workbenches and other top inventories.
        if (getType() == InventoryType.CRAFTING) {
            if (slot == 0) {
                return InventoryType.SlotType.RESULT;
            }
            if (slot < 5) {
                return InventoryType.SlotType.CRAFTING;
            }
            if (slot < 9) {
                return InventoryType.SlotType.ARMOR;
            }
        }
        int topSize = getTopInventory().getSize();
        if (slot >= topSize + 27 + (getType() == InventoryType.CRAFTING ? 4 : 0) && slot < countSlots()) {
            return InventoryType.SlotType.QUICKBAR;
        }
        return InventoryType.SlotType.CONTAINER;
    }

    public final void close() {
        getPlayer().closeInventory();
    }

    public final int countSlots() {
        // Bukkit adds the bottom inventory's actual size, but this stub assumes 41 slots below a
        // crafting view and 36 below any other.
        return getTopInventory().getSize() + (getType() == InventoryType.CRAFTING ? 41 : 36);
    }
}

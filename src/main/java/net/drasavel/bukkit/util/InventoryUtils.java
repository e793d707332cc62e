package net.drasavel.bukkit.util;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

public final class InventoryUtils {

    /**
     * Fills the inventory slot by slot from contents; slots beyond contents are emptied and
     * contents beyond the inventory are left out.
     */
    public static void setContents(Inventory inventory, ItemStack[] contents) {
        for (int slot = 0; slot < inventory.getSize(); slot++) {
            inventory.setItem(slot, slot < contents.length ? contents[slot] : null);
        }
    }

    /**
     * Slots in one row, e.g. 9 for a chest, 5 for a hopper, 3 for a dispenser.
     */
    public static int getWidth(InventoryType type) {
        switch (type) {
            case DISPENSER:
            case DROPPER:
            case WORKBENCH:
                return 3;
            case HOPPER:
                return 5;
            default:
                return 9;
        }
    }

    /**
     * Whether the inventory holds at least amount items of the material in all its stacks.
     */
    public static boolean isContainsInInventory(Inventory inventory, Material material, int amount) {
        return inventory.contains(material, amount);
    }

    /**
     * Takes up to amount items of the material out of the inventory, first slots first, and
     * returns what was taken, e.g. 70 stone from stacks of 64 and 10 gives 64 and 6.
     */
    public static List<ItemStack> removeMaterials(Inventory inventory, Material material, int amount) {
        List<ItemStack> removed = new ArrayList<>();
        for (int slot = 0; slot < inventory.getSize() && amount > 0; slot++) {
            ItemStack item = inventory.getItem(slot);
            if (item == null || item.getType() != material) {
                continue;
            }
            int taken = Math.min(amount, item.getAmount());
            ItemStack part = item.clone();
            part.setAmount(taken);
            removed.add(part);
            amount -= taken;
            if (taken == item.getAmount()) {
                inventory.setItem(slot, null);
            } else {
                item.setAmount(item.getAmount() - taken);
                inventory.setItem(slot, item);
            }
        }
        return removed;
    }

    public static boolean isEmpty(Inventory inventory) {
        for (ItemStack item : inventory.getContents()) {
            if (!ItemStackUtils.isNullOrAir(item)) {
                return false;
            }
        }
        return true;
    }

    private InventoryUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}

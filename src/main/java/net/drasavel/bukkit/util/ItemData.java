package net.drasavel.bukkit.util;

import lombok.Data;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * A material with its data value (the damage of an item, the data of a block before 1.13).
 */
@Data
public class ItemData {
    private final Material type;
    private final int data;

    public ItemStack toItemStack() {
        return new ItemStack(type, 1, (short) data);
    }
}

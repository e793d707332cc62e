package net.drasavel.bukkit.util;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

/**
 * An item with a text: the first line is its name, the other lines its lore.
 */
public class SimpleItem extends ItemStack {

    public SimpleItem(Material type, int amount, int data, String text) {
        super(type, amount, (short) data);
        ItemStackUtils.setText(this, text);
    }
}

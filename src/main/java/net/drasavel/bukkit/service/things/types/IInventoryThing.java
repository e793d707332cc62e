package net.drasavel.bukkit.service.things.types;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * A thing that reacts to being clicked in an inventory.
 */
public interface IInventoryThing {

    void onInventoryClick(ItemStack stack, InventoryClickEvent event);
}

// Stand-in for the Bukkit API (host server): Item, a dropped item stack in a world.
package org.bukkit.entity;

import org.bukkit.inventory.ItemStack;

public interface Item extends Entity {
    ItemStack getItemStack();

    void setItemStack(ItemStack stack);

    int getPickupDelay();

    void setPickupDelay(int delay);
}

// Stand-in for CraftBukkit 1.16.1 (host server): CraftItem, a dropped item stack.
package org.bukkit.craftbukkit.v1_16_R1.entity;

import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_16_R1.CraftServer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.inventory.ItemStack;

public class CraftItem extends CraftEntity implements Item {
    private ItemStack stack;
    private int pickupDelay = 10;

    public CraftItem(CraftServer server, UUID uniqueId, Location location, ItemStack stack) {
        super(server, EntityType.DROPPED_ITEM, uniqueId, location);
        this.stack = stack.clone();
    }

    @Override
    public ItemStack getItemStack() {
        // Returns a copy, so edits do not reach the entity, unlike CraftBukkit, which returns a
        // mirror of the entity's own stack.
        return stack.clone();
    }

    @Override
    public void setItemStack(ItemStack stack) {
        this.stack = stack.clone();
    }

    @Override
    public int getPickupDelay() {
        return pickupDelay;
    }

    @Override
    public void setPickupDelay(int delay) {
        pickupDelay = Math.min(delay, Short.MAX_VALUE);
    }

    @Override
    public net.minecraft.server.v1_16_R1.EntityItem getHandle() {
        return (net.minecraft.server.v1_16_R1.EntityItem) super.getHandle();
    }
}

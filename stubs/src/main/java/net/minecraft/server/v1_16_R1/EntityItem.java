// Stand-in for Minecraft 1.16.1 server internals (NMS): a dropped item.
package net.minecraft.server.v1_16_R1;

import org.bukkit.craftbukkit.v1_16_R1.inventory.CraftItemStack;
import org.bukkit.entity.Item;

public class EntityItem extends Entity {
    private static final DataWatcherObject<ItemStack> ITEM = new DataWatcherObject<>(7);
    public int pickupDelay;

    public EntityItem(World world, double x, double y, double z, ItemStack stack) {
        super(EntityTypes.ITEM, world);
        datawatcher.register(ITEM, ItemStack.b);
        // Sets no random yaw or starting motion, which the server's constructor gives a new item.
        setPosition(x, y, z);
        setItemStack(stack);
    }

    /** Also reads the host's item and pick-up delay. */
    @Override
    protected void pull() {
        super.pull();
        Item item = (Item) bukkitEntity;
        datawatcher.set(ITEM, CraftItemStack.asNMSCopy(item.getItemStack()));
        pickupDelay = item.getPickupDelay();
    }

    @Override
    protected void push() {
        super.push();
        ((Item) bukkitEntity).setItemStack(CraftItemStack.asBukkitCopy(getItemStack()));
        ((Item) bukkitEntity).setPickupDelay(pickupDelay);
    }

    public ItemStack getItemStack() {
        return datawatcher.get(ITEM);
    }

    public void setItemStack(ItemStack stack) {
        datawatcher.set(ITEM, stack);
    }
}

// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a dropped item.
package net.minecraft.server.v1_12_R1;

public class EntityItem extends Entity {
    public int pickupDelay;

    public EntityItem(World world, double x, double y, double z, ItemStack stack) {
        super(world);
    }
}

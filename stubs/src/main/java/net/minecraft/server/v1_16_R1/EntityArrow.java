// Stand-in for Minecraft 1.16.1 server internals (NMS): an arrow.
package net.minecraft.server.v1_16_R1;

public abstract class EntityArrow extends EntityProjectile {
    protected EntityArrow(EntityTypes<? extends EntityArrow> type, World world) {
        super(type, world);
    }

    /** The item picked up for this arrow. */
    protected abstract ItemStack getItemStack();
}

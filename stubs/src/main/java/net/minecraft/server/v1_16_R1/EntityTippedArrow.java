// Stand-in for Minecraft 1.16.1 server internals (NMS): an arrow, possibly with potion effects.
package net.minecraft.server.v1_16_R1;

public class EntityTippedArrow extends EntityArrow {
    public EntityTippedArrow(EntityTypes<? extends EntityTippedArrow> type, World world) {
        super(type, world);
    }

    @Override
    protected ItemStack getItemStack() {
        return new ItemStack(IRegistry.ITEM.get(new MinecraftKey("arrow")), 1);
    }
}

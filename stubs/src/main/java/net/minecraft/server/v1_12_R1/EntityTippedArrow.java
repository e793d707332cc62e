// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: an arrow.
package net.minecraft.server.v1_12_R1;

public class EntityTippedArrow extends EntityArrow {
    public EntityTippedArrow(World world) {
        super(world);
    }

    public void shoot(double x, double y, double z, float speed, float spread) {
    }

    protected ItemStack j() {
        return null;
    }
}

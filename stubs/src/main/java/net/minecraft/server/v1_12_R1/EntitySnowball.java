// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a thrown snowball.
package net.minecraft.server.v1_12_R1;

public class EntitySnowball extends Entity {
    public EntitySnowball(World world) {
        super(world);
    }

    public EntitySnowball(World world, EntityLiving shooter) {
        super(world);
    }

    public EntityLiving getShooter() {
        return null;
    }

    protected void a(MovingObjectPosition hit) {
    }
}

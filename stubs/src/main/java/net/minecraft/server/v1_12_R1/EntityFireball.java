// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: an entity type.
package net.minecraft.server.v1_12_R1;

public class EntityFireball extends Entity {
    public EntityFireball(World world) {
        super(world);
    }

    public double dirX;
    public double dirY;
    public double dirZ;
    public EntityLiving shooter;
}

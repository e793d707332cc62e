// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: an entity type.
package net.minecraft.server.v1_12_R1;

public class EntityShulkerBullet extends Entity {
    public EntityShulkerBullet(World world) {
        super(world);
    }
}

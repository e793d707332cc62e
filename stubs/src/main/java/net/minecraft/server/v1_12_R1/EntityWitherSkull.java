// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: an entity type.
package net.minecraft.server.v1_12_R1;

public class EntityWitherSkull extends EntityFireball {
    public EntityWitherSkull(World world) {
        super(world);
    }
}

// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: an entity type.
package net.minecraft.server.v1_12_R1;

public class EntityLlamaSpit extends Entity {
    public EntityLlamaSpit(World world) {
        super(world);
    }
}

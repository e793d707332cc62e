// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: an entity type.
package net.minecraft.server.v1_12_R1;

public class EntitySpectralArrow extends EntityArrow {
    public EntitySpectralArrow(World world) {
        super(world);
    }
}

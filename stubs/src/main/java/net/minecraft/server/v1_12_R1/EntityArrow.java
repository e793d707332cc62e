// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: an arrow, with the entity that shot it.
package net.minecraft.server.v1_12_R1;

public abstract class EntityArrow extends Entity {
    public Entity shooter;

    public EntityArrow(World world) {
        super(world);
    }
}

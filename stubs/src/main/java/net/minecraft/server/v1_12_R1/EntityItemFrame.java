// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: an entity type.
package net.minecraft.server.v1_12_R1;

public class EntityItemFrame extends Entity {
    public EntityItemFrame(World world) {
        super(world);
    }

    public EnumDirection direction;

    public BlockPosition getBlockPosition() {
        return null;
    }
}

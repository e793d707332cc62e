// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: an entity type.
package net.minecraft.server.v1_12_R1;

public class EntityMinecartAbstract extends Entity {
    public EntityMinecartAbstract(World world) {
        super(world);
    }

    public EntityMinecartAbstract.EnumMinecartType v() {
        return null;
    }

    public enum EnumMinecartType {
        RIDEABLE;

        public int a() {
            return 0;
        }
    }
}

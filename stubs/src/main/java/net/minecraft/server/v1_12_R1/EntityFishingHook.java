// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: an entity type.
package net.minecraft.server.v1_12_R1;

public class EntityFishingHook extends Entity {
    public EntityFishingHook(World world) {
        super(world);
    }

    public EntityHuman l() {
        return null;
    }
}

// Stand-in for Minecraft 1.16.1 server internals (NMS): a hit on an entity.
package net.minecraft.server.v1_16_R1;

public class MovingObjectPositionEntity {
    private final Entity entity;

    public MovingObjectPositionEntity(Entity entity) {
        this.entity = entity;
    }

    public Entity getEntity() {
        return entity;
    }
}

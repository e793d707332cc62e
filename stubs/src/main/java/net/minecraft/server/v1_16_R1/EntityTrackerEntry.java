// Stand-in for Minecraft 1.16.1 server internals (NMS): the part of an entity tracker that sends the entity's updates.
package net.minecraft.server.v1_16_R1;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class EntityTrackerEntry {
    private final WorldServer world;
    private final Entity tracker;
    Map<EntityPlayer, Boolean> trackedPlayerMap = new HashMap<>();
    Set<EntityPlayer> trackedPlayers = trackedPlayerMap.keySet();

    public EntityTrackerEntry(WorldServer world, Entity entity) {
        this.world = world;
        this.tracker = entity;
    }
}

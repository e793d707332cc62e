// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: an entity tracker.
package net.minecraft.server.v1_12_R1;

import java.util.Map;
import java.util.Set;

public class EntityTrackerEntry {
    private int e;
    public Map<EntityPlayer, Boolean> trackedPlayerMap;
    public Set<EntityPlayer> trackedPlayers;
}

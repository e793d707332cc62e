// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a world.
package net.minecraft.server.v1_12_R1;

import java.util.List;

import org.bukkit.craftbukkit.v1_12_R1.CraftWorld;

/**
 * getWorld and getType return null; broadcastEntityEffect does nothing.
 */
public abstract class World {
    public final boolean isClientSide = false;
    public List<EntityHuman> players;

    public CraftWorld getWorld() {
        return null;
    }

    public IBlockData getType(BlockPosition position) {
        return null;
    }

    public void broadcastEntityEffect(Entity entity, byte status) {
    }
}

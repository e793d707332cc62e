// Stand-in for CraftBukkit 1.12.2, compile-only: a world.
package org.bukkit.craftbukkit.v1_12_R1;

import net.minecraft.server.v1_12_R1.Entity;
import net.minecraft.server.v1_12_R1.TileEntity;
import net.minecraft.server.v1_12_R1.WorldServer;

import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.event.entity.CreatureSpawnEvent;

public abstract class CraftWorld implements World {
    /**
     * Gives null in this stub, while CraftBukkit returns the world's WorldServer.
     */
    public WorldServer getHandle() {
        return null;
    }

    public org.bukkit.entity.Entity addEntity(Entity entity, CreatureSpawnEvent.SpawnReason reason) {
        return null;
    }

    public Entity createEntity(Location location, Class<? extends org.bukkit.entity.Entity> type) {
        return null;
    }

    public TileEntity getTileEntityAt(int x, int y, int z) {
        return null;
    }
}

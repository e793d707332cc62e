// Stand-in for CraftBukkit 1.16.1 (host server): CraftChunk, a 16x16 column of a CraftWorld.
package org.bukkit.craftbukkit.v1_16_R1;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Chunk;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.block.BlockState;
import org.bukkit.entity.Entity;

public class CraftChunk implements Chunk {
    private final CraftWorld world;
    private final int x;
    private final int z;

    public CraftChunk(CraftWorld world, int x, int z) {
        this.world = world;
        this.x = x;
        this.z = z;
    }

    @Override
    public int getX() {
        return x;
    }

    @Override
    public int getZ() {
        return z;
    }

    @Override
    public World getWorld() {
        return world;
    }

    public CraftWorld getCraftWorld() {
        return world;
    }

    /** The server's (NMS) chunk. */
    public net.minecraft.server.v1_16_R1.Chunk getHandle() {
        return world.getHandle().getChunkAt(x, z);
    }

    @Override
    public Block getBlock(int bx, int by, int bz) {
        // Masks bx and bz to 0–15, so 17 acts as 1 and −1 as 15, whereas CraftBukkit rejects
        // coordinates outside the chunk.
        return world.getBlockAt(x << 4 | bx & 15, by, z << 4 | bz & 15);
    }

    @Override
    public Entity[] getEntities() {
        List<Entity> result = new ArrayList<>();
        for (Entity entity : world.getEntities()) {
            if (entity.getLocation().getBlockX() >> 4 == x && entity.getLocation().getBlockZ() >> 4 == z) {
                result.add(entity);
            }
        }
        return result.toArray(new Entity[0]);
    }

    @Override
    public BlockState[] getTileEntities() {
        return world.getTileEntities(this).toArray(new BlockState[0]);
    }

    @Override
    public boolean isLoaded() {
        return world.isChunkLoaded(this);
    }

    @Override
    public boolean load() {
        return world.loadChunk(x, z, true);
    }

    @Override
    public boolean load(boolean generate) {
        return world.loadChunk(x, z, generate);
    }

    @Override
    public boolean unload() {
        return world.unloadChunk(x, z);
    }

    @Override
    public boolean unload(boolean save) {
        return world.unloadChunk(x, z, save);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CraftChunk && ((CraftChunk) o).world == world && ((CraftChunk) o).x == x
                && ((CraftChunk) o).z == z;
    }

    @Override
    public int hashCode() {
        return world.hashCode() * 31 * 31 + x * 31 + z;
    }

    @Override
    public String toString() {
        return "CraftChunk{x=" + x + "z=" + z + '}';
    }
}

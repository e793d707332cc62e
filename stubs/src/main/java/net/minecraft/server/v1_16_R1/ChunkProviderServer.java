// Stand-in for Minecraft 1.16.1 server internals (NMS): a world's loaded chunks. A chunk is loaded on first use.
package net.minecraft.server.v1_16_R1;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.Collection;

public class ChunkProviderServer {
    public final WorldServer world;
    public final PlayerChunkMap playerChunkMap;
    private final Long2ObjectOpenHashMap<Chunk> loadedChunkMap = new Long2ObjectOpenHashMap<>();

    public ChunkProviderServer(WorldServer world) {
        this.world = world;
        this.playerChunkMap = new PlayerChunkMap(world);
    }

    public synchronized Chunk getChunkAt(int chunkX, int chunkZ) {
        return loadedChunkMap.computeIfAbsent(ChunkCoordIntPair.pair(chunkX, chunkZ), key -> new Chunk(world, new ChunkCoordIntPair(chunkX, chunkZ)));
    }

    Collection<Chunk> loadedChunks() {
        return loadedChunkMap.values();
    }
}

// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a world's loaded chunks.
package net.minecraft.server.v1_12_R1;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

import java.util.Set;

public class ChunkProviderServer {
    public Long2ObjectMap<Chunk> chunks;
    public Set<Long> unloadQueue;
}

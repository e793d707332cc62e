// Stand-in for Minecraft 1.16.1 server internals (NMS): the holder of a chunk that players may watch.
package net.minecraft.server.v1_16_R1;

public class PlayerChunk {
    public final ChunkCoordIntPair location;
    private final Chunk chunk;

    public PlayerChunk(ChunkCoordIntPair location, Chunk chunk) {
        this.location = location;
        this.chunk = chunk;
    }

    public Chunk getChunk() {
        return chunk;
    }

    /** The stand-in's chunks are whole as soon as they are loaded. */
    public boolean isFullChunkReady() {
        return chunk != null;
    }
}

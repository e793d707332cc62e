// Stand-in for Minecraft 1.16.1 server internals (NMS): a chunk's coordinates.
package net.minecraft.server.v1_16_R1;

public class ChunkCoordIntPair {
    public final int x;
    public final int z;

    public ChunkCoordIntPair(int x, int z) {
        this.x = x;
        this.z = z;
    }

    public ChunkCoordIntPair(long key) {
        this((int) key, (int) (key >> 32));
    }

    /** The chunk key: x in the low 32 bits, z in the high ones. */
    public static long pair(int x, int z) {
        return (long) x & 0xFFFFFFFFL | ((long) z & 0xFFFFFFFFL) << 32;
    }

    public long pair() {
        return pair(x, z);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChunkCoordIntPair && ((ChunkCoordIntPair) o).x == x && ((ChunkCoordIntPair) o).z == z;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(pair());
    }
}

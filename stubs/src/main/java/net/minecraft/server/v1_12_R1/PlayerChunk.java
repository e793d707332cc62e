// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a chunk players watch.
package net.minecraft.server.v1_12_R1;

public class PlayerChunk {
    public Chunk chunk;

    public boolean d(EntityPlayer player) {
        return false;
    }

    public boolean e() {
        return false;
    }
}

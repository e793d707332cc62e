// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: which players watch which chunks.
package net.minecraft.server.v1_12_R1;

public class PlayerChunkMap {
    public void addPlayer(EntityPlayer player) {
    }

    public void removePlayer(EntityPlayer player) {
    }

    public boolean a(EntityPlayer player, int chunkX, int chunkZ) {
        return false;
    }

    public PlayerChunk getChunk(int chunkX, int chunkZ) {
        return null;
    }
}

// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a server world.
package net.minecraft.server.v1_12_R1;

public class WorldServer extends World {
    public WorldProvider worldProvider;

    public ChunkProviderServer getChunkProviderServer() {
        return null;
    }

    public PlayerChunkMap getPlayerChunkMap() {
        return null;
    }

    public EnumDifficulty getDifficulty() {
        return null;
    }

    public WorldData getWorldData() {
        return null;
    }
}

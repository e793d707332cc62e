// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: the list of players.
package net.minecraft.server.v1_12_R1;

public abstract class PlayerList {
    public MinecraftServer getServer() {
        return null;
    }
}

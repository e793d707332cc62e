// Stand-in for Minecraft 1.16.1 server internals (NMS): the server's list of players.
package net.minecraft.server.v1_16_R1;

public class PlayerList {
    private final MinecraftServer server;

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public MinecraftServer getServer() {
        return server;
    }
}

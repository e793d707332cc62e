// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a player's connection.
package net.minecraft.server.v1_12_R1;

public class PlayerConnection {
    public NetworkManager networkManager;

    public void sendPacket(Packet<?> packet) {
    }
}

// Stand-in for Minecraft 1.16.1 server internals (NMS): a player's play connection. Packets sent to it are recorded in order, not sent; action-bar texts are printed.
package net.minecraft.server.v1_16_R1;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlayerConnection {
    public final NetworkManager networkManager;
    public final EntityPlayer player;
    public final List<Packet> sentPackets = Collections.synchronizedList(new ArrayList<>());

    public PlayerConnection(MinecraftServer server, NetworkManager networkManager, EntityPlayer player) {
        this.networkManager = networkManager;
        this.player = player;
        player.playerConnection = this;
    }

    /** An action-bar chat packet is also printed as what the player receives. */
    public void sendPacket(Packet packet) {
        if (packet != null) sentPackets.add(packet);
        if (packet instanceof PacketPlayOutChat && ((PacketPlayOutChat) packet).b == ChatMessageType.GAME_INFO) {
            player.getBukkitEntity().receive("actionbar", ((PacketPlayOutChat) packet).a.getString());
        }
    }
}

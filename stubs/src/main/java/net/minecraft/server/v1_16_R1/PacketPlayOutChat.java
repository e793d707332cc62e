// Stand-in for Minecraft 1.16.1 server internals (NMS): the packet that shows a chat message.
package net.minecraft.server.v1_16_R1;

import java.util.UUID;

public class PacketPlayOutChat implements Packet {
    public final IChatBaseComponent a;
    public final ChatMessageType b;
    public final UUID c;

    public PacketPlayOutChat(IChatBaseComponent message, ChatMessageType type, UUID sender) {
        this.a = message;
        this.b = type;
        this.c = sender;
    }
}

// Stand-in for Minecraft 1.16.1 server internals (NMS): the packet that answers a tab-completion request.
package net.minecraft.server.v1_16_R1;

import com.mojang.brigadier.suggestion.Suggestions;

public class PacketPlayOutTabComplete implements Packet {
    public final int a;
    public final Suggestions b;

    public PacketPlayOutTabComplete(int transactionId, Suggestions suggestions) {
        this.a = transactionId;
        this.b = suggestions;
    }
}

// Stand-in for Minecraft 1.16.1 server internals (NMS): the packet that opens the book held in a hand.
package net.minecraft.server.v1_16_R1;

public class PacketPlayOutOpenBook implements Packet {
    public final EnumHand a;

    public PacketPlayOutOpenBook(EnumHand hand) {
        this.a = hand;
    }
}

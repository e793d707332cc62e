// Stand-in for Minecraft 1.16.1 server internals (NMS): the packet that selects the held hot-bar slot.
package net.minecraft.server.v1_16_R1;

public class PacketPlayOutHeldItemSlot implements Packet {
    public final int a;

    public PacketPlayOutHeldItemSlot(int slot) {
        this.a = slot;
    }
}

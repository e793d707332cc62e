// Stand-in for Minecraft 1.16.1 server internals (NMS): the packet that removes entities from the client.
package net.minecraft.server.v1_16_R1;

public class PacketPlayOutEntityDestroy implements Packet {
    public final int[] a;

    public PacketPlayOutEntityDestroy(int... ids) {
        this.a = ids;
    }
}

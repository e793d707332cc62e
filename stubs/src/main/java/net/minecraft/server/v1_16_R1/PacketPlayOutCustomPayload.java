// Stand-in for Minecraft 1.16.1 server internals (NMS): the packet that carries plug-in channel data.
package net.minecraft.server.v1_16_R1;

public class PacketPlayOutCustomPayload implements Packet {
    public final MinecraftKey a;
    public final PacketDataSerializer b;

    public PacketPlayOutCustomPayload(MinecraftKey channel, PacketDataSerializer data) {
        this.a = channel;
        this.b = data;
    }
}

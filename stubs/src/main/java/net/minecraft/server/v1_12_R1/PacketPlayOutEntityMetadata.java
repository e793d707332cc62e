// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a packet.
package net.minecraft.server.v1_12_R1;

import java.util.List;

public class PacketPlayOutEntityMetadata implements Packet<Object> {
    private int a;
    private List<DataWatcher.Item<?>> b;

    public PacketPlayOutEntityMetadata() {
    }

    public PacketPlayOutEntityMetadata(int id, DataWatcher dataWatcher, boolean all) {
    }
}

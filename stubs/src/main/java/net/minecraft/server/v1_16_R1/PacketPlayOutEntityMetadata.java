// Stand-in for Minecraft 1.16.1 server internals (NMS): the packet that sends entity metadata.
package net.minecraft.server.v1_16_R1;

import java.util.List;

public class PacketPlayOutEntityMetadata implements Packet {
    public int a;
    public List<DataWatcher.Item<?>> b;

    public PacketPlayOutEntityMetadata() {
    }

    /** With all, every value; else only the changed ones, which then count as sent. */
    public PacketPlayOutEntityMetadata(int entityId, DataWatcher dataWatcher, boolean all) {
        this.a = entityId;
        this.b = all ? dataWatcher.c() : dataWatcher.b();
    }
}

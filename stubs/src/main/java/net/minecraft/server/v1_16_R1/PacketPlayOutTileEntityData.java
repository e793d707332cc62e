// Stand-in for Minecraft 1.16.1 server internals (NMS): the packet that sends a block entity's data (action 9: a sign).
package net.minecraft.server.v1_16_R1;

public class PacketPlayOutTileEntityData implements Packet {
    public final BlockPosition a;
    public final int b;
    public final NBTTagCompound c;

    public PacketPlayOutTileEntityData(BlockPosition position, int action, NBTTagCompound data) {
        this.a = position;
        this.b = action;
        this.c = data;
    }
}

// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a sign.
package net.minecraft.server.v1_12_R1;

public class TileEntitySign extends TileEntity {
    public PacketPlayOutTileEntityData getUpdatePacket() {
        return null;
    }
}

// Stand-in for Minecraft 1.16.1 server internals (NMS): the packet that changes one block.
package net.minecraft.server.v1_16_R1;

public class PacketPlayOutBlockChange implements Packet {
    public final BlockPosition a;
    /** The block shown; read from the world when made. */
    public IBlockData block;

    public PacketPlayOutBlockChange(World world, BlockPosition position) {
        this.a = position;
        this.block = world.getType(position);
    }
}

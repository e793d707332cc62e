// Stand-in for Minecraft 1.16.1 server internals (NMS): a sign's four lines.
package net.minecraft.server.v1_16_R1;

public class TileEntitySign extends TileEntity {
    public final IChatBaseComponent[] lines = {new ChatComponentText(""), new ChatComponentText(""), new ChatComponentText(""), new ChatComponentText("")};

    public TileEntitySign(BlockPosition position) {
        super("sign", position);
    }

    /**
     * Writes no Color entry, which the server's sign also saves.
     */
    @Override
    public NBTTagCompound save(NBTTagCompound compound) {
        super.save(compound);
        for (int i = 0; i < 4; i++) compound.setString("Text" + (i + 1), IChatBaseComponent.ChatSerializer.a(lines[i]));
        return compound;
    }

    public PacketPlayOutTileEntityData getUpdatePacket() {
        return new PacketPlayOutTileEntityData(position, 9, b());
    }
}

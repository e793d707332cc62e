// Stand-in for Minecraft 1.16.1 server internals (NMS): a block entity (extra data of a block) at its position.
package net.minecraft.server.v1_16_R1;

public class TileEntity {
    protected final BlockPosition position;
    private final String id;

    public TileEntity(String id, BlockPosition position) {
        this.id = id;
        this.position = position;
    }

    public BlockPosition getPosition() {
        return position;
    }

    public NBTTagCompound save(NBTTagCompound compound) {
        compound.setString("id", "minecraft:" + id);
        compound.setInt("x", position.getX());
        compound.setInt("y", position.getY());
        compound.setInt("z", position.getZ());
        return compound;
    }

    /** The data sent to clients. */
    public NBTTagCompound b() {
        return save(new NBTTagCompound());
    }
}

// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a block entity.
package net.minecraft.server.v1_12_R1;

public abstract class TileEntity {
    public NBTTagCompound d() {
        return null;
    }

    public BlockPosition getPosition() {
        return null;
    }
}

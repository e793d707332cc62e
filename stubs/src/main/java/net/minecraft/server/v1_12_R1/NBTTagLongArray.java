// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: an NBT long array tag.
package net.minecraft.server.v1_12_R1;

public class NBTTagLongArray extends NBTBase {
    public NBTTagLongArray(long[] value) {
    }

    public long[] d() {
        return null;
    }
}

// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: an NBT int array tag.
package net.minecraft.server.v1_12_R1;

public class NBTTagIntArray extends NBTBase {
    public NBTTagIntArray(int[] value) {
    }

    public int[] d() {
        return null;
    }
}

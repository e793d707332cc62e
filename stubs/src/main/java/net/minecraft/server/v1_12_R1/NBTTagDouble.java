// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: an NBT tag.
package net.minecraft.server.v1_12_R1;

public class NBTTagDouble extends NBTBase {
    public NBTTagDouble(double value) {
    }

    public double asDouble() {
        return 0;
    }
}

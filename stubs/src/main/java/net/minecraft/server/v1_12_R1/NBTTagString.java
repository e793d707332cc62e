// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: an NBT string tag.
package net.minecraft.server.v1_12_R1;

public class NBTTagString extends NBTBase {
    public NBTTagString(String value) {
    }

    public String c_() {
        return null;
    }
}

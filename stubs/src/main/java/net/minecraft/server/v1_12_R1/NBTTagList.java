// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: an NBT list tag.
package net.minecraft.server.v1_12_R1;

import java.util.List;

public class NBTTagList extends NBTBase {
    public List<NBTBase> list;

    public void add(NBTBase value) {
    }

    public void a(int index, NBTBase value) {
    }

    public NBTBase i(int index) {
        return null;
    }

    public NBTBase remove(int index) {
        return null;
    }

    public String getString(int index) {
        return null;
    }

    public int size() {
        return 0;
    }
}

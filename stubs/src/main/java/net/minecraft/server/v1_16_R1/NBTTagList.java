// Stand-in for Minecraft 1.16.1 server internals (NMS): an NBT list tag; all elements share one tag type.
package net.minecraft.server.v1_16_R1;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class NBTTagList extends AbstractList<NBTBase> implements NBTBase {
    private final List<NBTBase> list = new ArrayList<>();
    private byte type;

    @Override
    public byte getTypeId() {
        return 9;
    }

    /** The type id of the elements, 0 while the list is empty. */
    public byte a_() {
        return type;
    }

    private void check(NBTBase value) {
        if (value.getTypeId() == 0) throw new UnsupportedOperationException("Can't add an end tag");
        if (type == 0 || list.isEmpty()) type = value.getTypeId();
        else if (type != value.getTypeId()) throw new UnsupportedOperationException("Trying to add tag of type " + value.getTypeId() + " to list of " + type);
    }

    @Override
    public NBTBase get(int index) {
        return list.get(index);
    }

    @Override
    public NBTBase set(int index, NBTBase value) {
        check(value);
        return list.set(index, value);
    }

    @Override
    public void add(int index, NBTBase value) {
        check(value);
        list.add(index, value);
    }

    @Override
    public NBTBase remove(int index) {
        NBTBase removed = list.remove(index);
        if (list.isEmpty()) type = 0;
        return removed;
    }

    @Override
    public int size() {
        return list.size();
    }

    public NBTTagCompound getCompound(int index) {
        NBTBase base = index >= 0 && index < size() ? get(index) : null;
        return base instanceof NBTTagCompound ? (NBTTagCompound) base : new NBTTagCompound();
    }

    public NBTTagList b(int index) {
        NBTBase base = index >= 0 && index < size() ? get(index) : null;
        return base instanceof NBTTagList ? (NBTTagList) base : new NBTTagList();
    }

    private NBTNumber number(int index) {
        NBTBase base = index >= 0 && index < size() ? get(index) : null;
        return base instanceof NBTNumber ? (NBTNumber) base : null;
    }

    public short d(int index) {
        NBTNumber n = number(index);
        return n instanceof NBTTagShort ? n.asShort() : 0;
    }

    public int e(int index) {
        NBTNumber n = number(index);
        return n instanceof NBTTagInt ? n.asInt() : 0;
    }

    public float i(int index) {
        NBTNumber n = number(index);
        return n instanceof NBTTagFloat ? n.asFloat() : 0F;
    }

    public double getDoubleAt(int index) {
        NBTNumber n = number(index);
        return n instanceof NBTTagDouble ? n.asDouble() : 0D;
    }

    public String getString(int index) {
        if (index < 0 || index >= size()) return "";
        NBTBase base = get(index);
        return base instanceof NBTTagString ? base.asString() : base.toString();
    }

    @Override
    public NBTTagList clone() {
        NBTTagList copy = new NBTTagList();
        for (NBTBase base : list) copy.add(base.clone());
        return copy;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(list.isEmpty() ? 0 : type);
        out.writeInt(list.size());
        for (NBTBase base : list) base.write(out);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[");
        for (int i = 0; i < list.size(); i++) sb.append(i > 0 ? "," : "").append(list.get(i));
        return sb.append(']').toString();
    }
}

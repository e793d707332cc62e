/*
 * Adapts the 1.12 NBTTagList to the version-neutral list interface. Each add or set wraps the Java
 * value in the matching native tag before appending or placing it, and nested lists or compounds
 * are unwrapped through getHandle. Typed getters fetch the element with i(index) and return its
 * value only when it is of the requested tag class. Otherwise they return 0, an empty array or a
 * new empty wrapper. A wrapper returned for a matching nested element shares that native tag, so
 * changes through it alter this list.
 */
package net.drasavel.bukkit.util.nms.v1_12_R1;

import net.drasavel.bukkit.util.nbt.NBTCompoundWrapper;
import net.drasavel.bukkit.util.nbt.NBTListWrapper;
import net.minecraft.server.v1_12_R1.NBTBase;
import net.minecraft.server.v1_12_R1.NBTTagByte;
import net.minecraft.server.v1_12_R1.NBTTagByteArray;
import net.minecraft.server.v1_12_R1.NBTTagCompound;
import net.minecraft.server.v1_12_R1.NBTTagDouble;
import net.minecraft.server.v1_12_R1.NBTTagFloat;
import net.minecraft.server.v1_12_R1.NBTTagInt;
import net.minecraft.server.v1_12_R1.NBTTagList;
import net.minecraft.server.v1_12_R1.NBTTagLong;
import net.minecraft.server.v1_12_R1.NBTTagShort;
import net.minecraft.server.v1_12_R1.NBTTagString;

public final class v1_12_R1_NBTListWrapper implements NBTListWrapper {

    /**
     * The native list every method reads and writes. getHandle exposes it so this list can be
     * nested in other NBT structures.
     */
    public final NBTTagList list;

    /**
     * Wraps the given list without copying it, so changes go to the caller's list.
     */
    public v1_12_R1_NBTListWrapper(NBTTagList list) {
        this.list = list;
    }

    /**
     * Starts with a fresh, empty native list.
     */
    public v1_12_R1_NBTListWrapper() {
        this.list = new NBTTagList();
    }

    @Override
    public Object getHandle() {
        return list;
    }

    @Override
    public int size() {
        return list.size();
    }

    @Override
    public void remove(int index) {
        list.remove(index);
    }

    /**
     * Each add overload creates a new native tag of the matching type for its value and appends
     * it.
     */
    @Override
    public void add(String value) {
        list.add(new NBTTagString(value));
    }

    @Override
    public void add(byte value) {
        list.add(new NBTTagByte(value));
    }

    @Override
    public void add(short value) {
        list.add(new NBTTagShort(value));
    }

    @Override
    public void add(int value) {
        list.add(new NBTTagInt(value));
    }

    @Override
    public void add(long value) {
        list.add(new NBTTagLong(value));
    }

    @Override
    public void add(float value) {
        list.add(new NBTTagFloat(value));
    }

    @Override
    public void add(double value) {
        list.add(new NBTTagDouble(value));
    }

    @Override
    public void add(byte[] value) {
        list.add(new NBTTagByteArray(value));
    }

    /**
     * The argument must wrap a 1.12 native list, because getHandle is cast; any other handle type
     * throws ClassCastException.
     */
    @Override
    public void add(NBTListWrapper value) {
        list.add((NBTTagList) value.getHandle());
    }

    /**
     * The same cast rule applies here: the handle must be a 1.12 NBTTagCompound.
     */
    @Override
    public void add(NBTCompoundWrapper value) {
        list.add((NBTTagCompound) value.getHandle());
    }

    /**
     * Each set overload builds the matching native tag and passes it with the index to the native
     * list's a method.
     */
    @Override
    public void set(int index, String value) {
        list.a(index, new NBTTagString(value));
    }

    @Override
    public void set(int index, byte value) {
        list.a(index, new NBTTagByte(value));
    }

    @Override
    public void set(int index, short value) {
        list.a(index, new NBTTagShort(value));
    }

    @Override
    public void set(int index, int value) {
        list.a(index, new NBTTagInt(value));
    }

    @Override
    public void set(int index, long value) {
        list.a(index, new NBTTagLong(value));
    }

    @Override
    public void set(int index, float value) {
        list.a(index, new NBTTagFloat(value));
    }

    @Override
    public void set(int index, double value) {
        list.a(index, new NBTTagDouble(value));
    }

    @Override
    public void set(int index, byte[] value) {
        list.a(index, new NBTTagByteArray(value));
    }

    @Override
    public void set(int index, NBTListWrapper value) {
        list.a(index, (NBTTagList) value.getHandle());
    }

    @Override
    public void set(int index, NBTCompoundWrapper value) {
        list.a(index, (NBTTagCompound) value.getHandle());
    }

    /**
     * Delegates straight to the native getString, unlike the typed getters below, which do their
     * own type check.
     */
    @Override
    public String getString(int index) {
        return list.getString(index);
    }

    @Override
    public byte getByte(int index) {
        // The instanceof test means an element of another tag type is not converted. For example,
        // an NBTTagInt holding 5 reads as 0 here.
        NBTBase base = list.i(index);
        if (base instanceof NBTTagByte) {
            return ((NBTTagByte) base).g();
        }
        return 0;
    }

    @Override
    public short getShort(int index) {
        NBTBase base = list.i(index);
        if (base instanceof NBTTagShort) {
            return ((NBTTagShort) base).f();
        }
        return 0;
    }

    @Override
    public int getInt(int index) {
        NBTBase base = list.i(index);
        if (base instanceof NBTTagInt) {
            return ((NBTTagInt) base).e();
        }
        return 0;
    }

    @Override
    public long getLong(int index) {
        NBTBase base = list.i(index);
        if (base instanceof NBTTagLong) {
            return ((NBTTagLong) base).d();
        }
        return 0;
    }

    @Override
    public float getFloat(int index) {
        NBTBase base = list.i(index);
        if (base instanceof NBTTagFloat) {
            return ((NBTTagFloat) base).i();
        }
        return 0;
    }

    @Override
    public double getDouble(int index) {
        NBTBase base = list.i(index);
        if (base instanceof NBTTagDouble) {
            return ((NBTTagDouble) base).asDouble();
        }
        return 0;
    }

    /**
     * A mismatch gives a new zero-length array, so callers never receive null from this branch.
     */
    @Override
    public byte[] getByteArray(int index) {
        NBTBase base = list.i(index);
        if (base instanceof NBTTagByteArray) {
            return ((NBTTagByteArray) base).c();
        }
        return new byte[0];
    }

    @Override
    public NBTListWrapper getList(int index) {
        NBTBase base = list.i(index);
        // The returned wrapper shares the nested native list, so edits through it reach this list.
        if (base instanceof NBTTagList) {
            return new v1_12_R1_NBTListWrapper((NBTTagList) base);
        }
        // On a mismatch the new empty wrapper is detached, so writes to it do not reach this list
        // unless it is set back.
        return new v1_12_R1_NBTListWrapper();
    }

    @Override
    public NBTCompoundWrapper getCompound(int index) {
        NBTBase base = list.i(index);
        // A match wraps the nested compound in place; a mismatch returns a new wrapper that does
        // not wrap any element of this list.
        if (base instanceof NBTTagCompound) {
            return new v1_12_R1_NBTCompoundWrapper((NBTTagCompound) base);
        }
        return new v1_12_R1_NBTCompoundWrapper();
    }

}

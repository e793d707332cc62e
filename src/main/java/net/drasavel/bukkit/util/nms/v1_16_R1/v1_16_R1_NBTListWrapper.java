/*
 * Wraps a 1.16 NBTTagList behind the version-neutral list interface, turning Java values into tag
 * objects on the way in and back into values on the way out. The list field is the live handle:
 * getHandle returns it, the one-argument constructor stores the given list without copying, and
 * nested list or compound values are inserted as their own handles, so later edits to them show up
 * here. getByte, getLong, getByteArray and getList check the element type themselves and fall back
 * to 0, an empty array or an empty list on a mismatch; the other readers leave that case to
 * NBTTagList.
 */
package net.drasavel.bukkit.util.nms.v1_16_R1;

import net.drasavel.bukkit.util.nbt.NBTCompoundWrapper;
import net.drasavel.bukkit.util.nbt.NBTListWrapper;
import net.minecraft.server.v1_16_R1.NBTBase;
import net.minecraft.server.v1_16_R1.NBTTagByte;
import net.minecraft.server.v1_16_R1.NBTTagByteArray;
import net.minecraft.server.v1_16_R1.NBTTagCompound;
import net.minecraft.server.v1_16_R1.NBTTagDouble;
import net.minecraft.server.v1_16_R1.NBTTagFloat;
import net.minecraft.server.v1_16_R1.NBTTagInt;
import net.minecraft.server.v1_16_R1.NBTTagList;
import net.minecraft.server.v1_16_R1.NBTTagLong;
import net.minecraft.server.v1_16_R1.NBTTagShort;
import net.minecraft.server.v1_16_R1.NBTTagString;

public final class v1_16_R1_NBTListWrapper implements NBTListWrapper {
    /**
     * Public and final: the reference can't be swapped, but outside code can change the list's
     * contents through it.
     */
    public final NBTTagList list;

    public v1_16_R1_NBTListWrapper(NBTTagList list_) {
        // No copy is made, so this wrapper and the caller share one list.
        this.list = list_;
    }

    public v1_16_R1_NBTListWrapper() {
        this.list = new NBTTagList();
    }

    @Override
    public Object getHandle() {
        return list;
    }

    @Override
    public int size() {
        return this.list.size();
    }

    @Override
    public void remove(final int idx) {
        this.list.remove(idx);
    }

    @Override
    public void add(final String val_) {
        this.list.add(NBTTagString.a(val_));
    }

    @Override
    public void add(final byte val_) {
        this.list.add(NBTTagByte.a(val_));
    }

    @Override
    public void add(final short val_) {
        this.list.add(NBTTagShort.a(val_));
    }

    @Override
    public void add(final int val_) {
        this.list.add(NBTTagInt.a(val_));
    }

    @Override
    public void add(final long val_) {
        this.list.add(NBTTagLong.a(val_));
    }

    @Override
    public void add(final float val_) {
        this.list.add(NBTTagFloat.a(val_));
    }

    @Override
    public void add(final double val_) {
        this.list.add(NBTTagDouble.a(val_));
    }

    @Override
    public void add(final byte[] val_) {
        this.list.add(new NBTTagByteArray(val_));
    }

    @Override
    public void add(NBTListWrapper val_) {
        // The inner list is added by handle, so later edits through the passed wrapper also change
        // this element; the cast fails for wrappers not backed by a 1.16 NBTTagList.
        this.list.add((NBTTagList) val_.getHandle());
    }

    @Override
    public void add(NBTCompoundWrapper nbtCompound_) {
        // Added by handle, like nested lists, so the stored compound and the passed wrapper stay
        // linked.
        this.list.add((NBTTagCompound) nbtCompound_.getHandle());
    }

    @Override
    public void set(final int idx, final String val_) {
        this.list.set(idx, NBTTagString.a(val_));
    }

    @Override
    public void set(final int idx, final byte val_) {
        this.list.set(idx, NBTTagByte.a(val_));
    }

    @Override
    public void set(final int idx, final short val_) {
        this.list.set(idx, NBTTagShort.a(val_));
    }

    @Override
    public void set(final int idx, final int val_) {
        this.list.set(idx, NBTTagInt.a(val_));
    }

    @Override
    public void set(final int idx, final long val_) {
        this.list.set(idx, NBTTagLong.a(val_));
    }

    @Override
    public void set(final int idx, final float val_) {
        this.list.set(idx, NBTTagFloat.a(val_));
    }

    @Override
    public void set(final int idx, final double val_) {
        this.list.set(idx, NBTTagDouble.a(val_));
    }

    @Override
    public void set(final int idx, final byte[] val_) {
        this.list.set(idx, new NBTTagByteArray(val_));
    }

    @Override
    public void set(final int idx, final NBTListWrapper val_) {
        // Replaces the element with the wrapper's own list, so the two stay linked after the call.
        this.list.set(idx, (NBTTagList) val_.getHandle());
    }

    @Override
    public void set(final int idx, final NBTCompoundWrapper nbtCompound_) {
        this.list.set(idx, (NBTTagCompound) nbtCompound_.getHandle());
    }

    @Override
    public String getString(final int idx) {
        return this.list.getString(idx);
    }

    @Override
    public byte getByte(final int idx) {
        // The raw element is fetched and its type checked here; a non-byte element, for example an
        // int 5 at idx, gives 0, not 5.
        final NBTBase base = this.list.get(idx);
        if (base instanceof NBTTagByte) {
            return ((NBTTagByte) base).asByte();
        }
        return 0;
    }

    @Override
    public short getShort(final int idx) {
        return this.list.d(idx);
    }

    @Override
    public int getInt(final int idx) {
        return this.list.e(idx);
    }

    @Override
    public long getLong(final int idx) {
        // Same type check as getByte, so only an NBTTagLong element gives a value; an int element
        // gives 0L.
        final NBTBase base = this.list.get(idx);
        if (base instanceof NBTTagLong) {
            return ((NBTTagLong) base).asLong();
        }
        return 0L;
    }

    @Override
    public float getFloat(final int idx) {
        return this.list.i(idx);
    }

    @Override
    public double getDouble(final int idx) {
        return this.list.getDoubleAt(idx);
    }

    @Override
    public byte[] getByteArray(final int idx) {
        // A mismatch returns a new empty array on each call, never null.
        final NBTBase base = this.list.get(idx);
        if (base instanceof NBTTagByteArray) {
            return ((NBTTagByteArray) base).getBytes();
        }
        return new byte[0];
    }

    @Override
    public v1_16_R1_NBTListWrapper getList(final int idx) {
        final NBTBase base = this.list.get(idx);
        if (base instanceof NBTTagList) {
            // A nested list is wrapped in place, so edits through the returned wrapper change this
            // list.
            return new v1_16_R1_NBTListWrapper((NBTTagList) base);
        }
        // On a mismatch the returned list is detached, so anything added to it is not stored here.
        return new v1_16_R1_NBTListWrapper(new NBTTagList());
    }

    @Override
    public NBTCompoundWrapper getCompound(final int idx) {
        // Unlike getList, there is no type check here; a mismatched element is left to
        // NBTTagList.getCompound.
        return new v1_16_R1_NBTCompoundWrapper(this.list.getCompound(idx));
    }
}

/*
 * Wraps a 1.16 server compound in the same way as the 1.12 version: typed setters and getters pass
 * straight through to the held compound, and setters return this for chaining. Child compounds and
 * lists come back wrapped in fresh 1.16 wrappers. Wrappers passed to setCompound or setList are
 * unwrapped with getHandle and cast, so they must be 1.16 wrappers as well. asWorldEditTag
 * switches on each tag's numeric type id instead of testing classes, and recurses through lists
 * and compounds to build a detached jnbt copy.
 */
package net.drasavel.bukkit.util.nms.v1_16_R1;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sk89q.jnbt.ByteArrayTag;
import com.sk89q.jnbt.ByteTag;
import com.sk89q.jnbt.CompoundTag;
import com.sk89q.jnbt.DoubleTag;
import com.sk89q.jnbt.EndTag;
import com.sk89q.jnbt.FloatTag;
import com.sk89q.jnbt.IntArrayTag;
import com.sk89q.jnbt.IntTag;
import com.sk89q.jnbt.ListTag;
import com.sk89q.jnbt.LongArrayTag;
import com.sk89q.jnbt.LongTag;
import com.sk89q.jnbt.ShortTag;
import com.sk89q.jnbt.StringTag;
import com.sk89q.jnbt.Tag;

import net.drasavel.bukkit.util.nbt.NBTCompoundWrapper;
import net.drasavel.bukkit.util.nbt.NBTListWrapper;
import net.minecraft.server.v1_16_R1.NBTBase;
import net.minecraft.server.v1_16_R1.NBTNumber;
import net.minecraft.server.v1_16_R1.NBTTagByteArray;
import net.minecraft.server.v1_16_R1.NBTTagCompound;
import net.minecraft.server.v1_16_R1.NBTTagIntArray;
import net.minecraft.server.v1_16_R1.NBTTagList;
import net.minecraft.server.v1_16_R1.NBTTagLongArray;

/**
 * Wraps a 1.16 NBTTagCompound without copying it. The field is public and shared, so every edit
 * here changes the wrapped compound itself.
 */
public final class v1_16_R1_NBTCompoundWrapper implements NBTCompoundWrapper {
    /**
     * The reference is final but the contents are mutable: the setters change this object in
     * place, and getHandle hands out the same object.
     */
    public final NBTTagCompound compound;

    /**
     * The given compound is held as is; null is not checked.
     */
    public v1_16_R1_NBTCompoundWrapper(NBTTagCompound compound_) {
        this.compound = compound_;
    }

    public v1_16_R1_NBTCompoundWrapper() {
        // Starts from a new empty compound that only this wrapper holds until its handle is passed
        // on, for example through another wrapper's setCompound.
        this.compound = new NBTTagCompound();
    }

    @Override
    public Object getHandle() {
        // Not a copy; setCompound on another 1.16 wrapper casts this value back to NBTTagCompound
        // and stores it.
        return compound;
    }

    @Override
    public boolean isEmpty() {
        return this.compound.isEmpty();
    }

    @Override
    public boolean hasKey(final String key_) {
        return this.compound.hasKey(key_);
    }

    @Override
    public boolean hasKeyOfType(final String key_, final int typeId_) {
        // typeId_ is a numeric NBT type id, the same kind of id that getList takes for element
        // types.
        return this.compound.hasKeyOfType(key_, typeId_);
    }

    @Override
    public NBTCompoundWrapper setString(final String key_, final String val_) {
        this.compound.setString(key_, val_);
        // Returning this allows chains such as new v1_16_R1_NBTCompoundWrapper().setInt("a",
        // 1).setString("b", "x"), which end with two keys in one compound.
        return this;
    }

    @Override
    public String getString(final String key_) {
        return this.compound.getString(key_);
    }

    @Override
    public NBTCompoundWrapper setByte(final String key_, final byte val_) {
        this.compound.setByte(key_, val_);
        return this;
    }

    @Override
    public byte getByte(final String key_) {
        return this.compound.getByte(key_);
    }

    @Override
    public NBTCompoundWrapper setByteArray(final String key_, final byte[] val_) {
        this.compound.setByteArray(key_, val_);
        return this;
    }

    @Override
    public byte[] getByteArray(final String key_) {
        return this.compound.getByteArray(key_);
    }

    @Override
    public NBTCompoundWrapper setShort(final String key_, final short val_) {
        this.compound.setShort(key_, val_);
        return this;
    }

    @Override
    public short getShort(final String key_) {
        return this.compound.getShort(key_);
    }

    @Override
    public NBTCompoundWrapper setInt(final String key_, final int val_) {
        this.compound.setInt(key_, val_);
        return this;
    }

    @Override
    public int getInt(final String key_) {
        return this.compound.getInt(key_);
    }

    @Override
    public NBTCompoundWrapper setIntArray(final String key_, final int[] val_) {
        this.compound.setIntArray(key_, val_);
        return this;
    }

    @Override
    public int[] getIntArray(final String key_) {
        return this.compound.getIntArray(key_);
    }

    @Override
    public NBTCompoundWrapper setLong(final String key_, final long val_) {
        this.compound.setLong(key_, val_);
        return this;
    }

    @Override
    public long getLong(final String key_) {
        return this.compound.getLong(key_);
    }

    @Override
    public NBTCompoundWrapper setLongArray(final String key_, final long[] val_) {
        this.compound.a(key_, val_);
        return this;
    }

    @Override
    public long[] getLongArray(final String key_) {
        // Passed straight through, with no instanceof check of its own here.
        return this.compound.getLongArray(key_);
    }

    @Override
    public NBTCompoundWrapper setFloat(final String key_, final float val_) {
        this.compound.setFloat(key_, val_);
        return this;
    }

    @Override
    public float getFloat(final String key_) {
        return this.compound.getFloat(key_);
    }

    @Override
    public NBTCompoundWrapper setDouble(final String key_, final double val_) {
        this.compound.setDouble(key_, val_);
        return this;
    }

    @Override
    public double getDouble(final String key_) {
        return this.compound.getDouble(key_);
    }

    @Override
    public NBTCompoundWrapper setCompound(final String key_, final NBTCompoundWrapper val_) {
        // Stored by reference, so later edits to the given wrapper show up here.
        this.compound.set(key_, (NBTTagCompound) val_.getHandle());
        return this;
    }

    @Override
    public NBTCompoundWrapper getCompound(final String key_) {
        // A missing key gives a wrapper around a new detached compound.
        return new v1_16_R1_NBTCompoundWrapper(this.compound.getCompound(key_));
    }

    @Override
    public NBTCompoundWrapper setList(final String key_, final NBTListWrapper val_) {
        // The cast is unchecked, so a list wrapper holding another version's handle throws
        // ClassCastException.
        this.compound.set(key_, (NBTTagList) val_.getHandle());
        return this;
    }

    @Override
    public NBTListWrapper getList(final String key_, final int elementTypeId_) {
        // A missing key or other element type gives a wrapper around a new detached list.
        return new v1_16_R1_NBTListWrapper(this.compound.getList(key_, elementTypeId_));
    }

    @Override
    public Tag asWorldEditTag(final Object tag_) {
        // Copies the given NBTBase and everything under it; later edits do not reach the result.
        final NBTBase base = (NBTBase) tag_;
        // Dispatching on the numeric id rather than the class lets the six numeric kinds share one
        // cast to NBTNumber. Each is then read back through the accessor of the matching Java
        // type.
        switch (base.getTypeId()) {
            case TagByte:
                return new ByteTag(((NBTNumber) base).asByte());
            case TagShort:
                return new ShortTag(((NBTNumber) base).asShort());
            case TagInt:
                return new IntTag(((NBTNumber) base).asInt());
            case TagLong:
                return new LongTag(((NBTNumber) base).asLong());
            case TagFloat:
                return new FloatTag(((NBTNumber) base).asFloat());
            case TagDouble:
                return new DoubleTag(((NBTNumber) base).asDouble());
            case TagByteArray:
                // Cloned so the WorldEdit tag does not share an array object with the server tag;
                // the int and long arrays below are cloned for the same reason.
                return new ByteArrayTag(((NBTTagByteArray) base).getBytes().clone());
            case TagString:
                return new StringTag(base.asString());
            case TagList: {
                final List<Tag> values = new ArrayList<>();
                // Iterates the list directly and converts each element by recursion, so nested
                // lists and compounds are copied to any depth. For two int elements, the ListTag
                // is typed IntTag, taken from the first converted element.
                for (final NBTBase element : (NBTTagList) base) {
                    values.add(asWorldEditTag(element));
                }
                // An empty list has no element type, so it is typed as EndTag, as the game does.
                return new ListTag(values.isEmpty() ? EndTag.class : values.get(0).getClass(), values);
            }
            case TagCompound: {
                final NBTTagCompound tagCompound = (NBTTagCompound) base;
                // LinkedHashMap keeps the keys in the order getKeys yields them, so the copy
                // iterates the same way.
                final Map<String, Tag> values = new LinkedHashMap<>();
                for (final String key : tagCompound.getKeys()) {
                    values.put(key, asWorldEditTag(tagCompound.get(key)));
                }
                return new CompoundTag(values);
            }
            case TagIntArray:
                return new IntArrayTag(((NBTTagIntArray) base).getInts().clone());
            case TagLongArray:
                return new LongArrayTag(((NBTTagLongArray) base).getLongs().clone());
            default:
                // Any id without a case ends here. A null tag does not reach this line, because
                // getTypeId on it throws NullPointerException first.
                throw new IllegalArgumentException("Unknown NBT tag type " + base.getTypeId());
        }
    }

    @Override
    public String asString() {
        return this.compound.toString();
    }

    /**
     * The tags as text, as /durablock prints them.
     */
    @Override
    public String toString() {
        // Delegating keeps printing or string concatenation of the wrapper identical to asString.
        return asString();
    }
}

/*
 * Adapts a 1.12 server NBT compound to the version-neutral NBTCompoundWrapper interface, so
 * callers can read and write typed keys without naming server classes. Setters write into the held
 * compound and return this for chaining. Getters read straight from it, and getCompound and
 * getList wrap child tags in new wrappers of this same version. setCompound and setList unwrap
 * other wrappers through getHandle, so those wrappers must come from this server version too.
 * asWorldEditTag walks any tag tree recursively and builds a detached copy out of WorldEdit's jnbt
 * tag classes.
 */
package net.drasavel.bukkit.util.nms.v1_12_R1;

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
import net.minecraft.server.v1_12_R1.NBTBase;
import net.minecraft.server.v1_12_R1.NBTTagByte;
import net.minecraft.server.v1_12_R1.NBTTagByteArray;
import net.minecraft.server.v1_12_R1.NBTTagCompound;
import net.minecraft.server.v1_12_R1.NBTTagDouble;
import net.minecraft.server.v1_12_R1.NBTTagFloat;
import net.minecraft.server.v1_12_R1.NBTTagInt;
import net.minecraft.server.v1_12_R1.NBTTagIntArray;
import net.minecraft.server.v1_12_R1.NBTTagList;
import net.minecraft.server.v1_12_R1.NBTTagLong;
import net.minecraft.server.v1_12_R1.NBTTagLongArray;
import net.minecraft.server.v1_12_R1.NBTTagShort;
import net.minecraft.server.v1_12_R1.NBTTagString;

/**
 * Wraps a 1.12 NBTTagCompound. Every change goes straight to the wrapped compound, which is shared
 * with whoever passed it in.
 */
public final class v1_12_R1_NBTCompoundWrapper implements NBTCompoundWrapper {

    /**
     * Final, so a wrapper never switches to another compound. The compound's contents stay open to
     * change through this field, through the setters, and through any other holder of the same
     * object.
     */
    public final NBTTagCompound compound;

    /**
     * No copy is made and null is not checked; with a null compound, every method that delegates
     * to it throws NullPointerException.
     */
    public v1_12_R1_NBTCompoundWrapper(NBTTagCompound compound) {
        this.compound = compound;
    }

    /**
     * Starts from a new empty compound.
     */
    public v1_12_R1_NBTCompoundWrapper() {
        // The new compound is held only by this wrapper until its handle is passed on, for example
        // when another wrapper stores this one with setCompound.
        this.compound = new NBTTagCompound();
    }

    @Override
    public Object getHandle() {
        // Returns the live compound, not a copy. setCompound of another wrapper casts this value
        // back to NBTTagCompound, so mixing wrappers of different server versions fails there.
        return compound;
    }

    @Override
    public boolean isEmpty() {
        return compound.isEmpty();
    }

    @Override
    public boolean hasKey(String key) {
        return compound.hasKey(key);
    }

    @Override
    public boolean hasKeyOfType(String key, int typeId) {
        // typeId is a numeric NBT type id, the same kind of id that getList takes for its element
        // type.
        return compound.hasKeyOfType(key, typeId);
    }

    @Override
    public NBTCompoundWrapper setString(String key, String value) {
        compound.setString(key, value);
        // Returning this lets writes chain: new v1_12_R1_NBTCompoundWrapper().setInt("a",
        // 1).setString("b", "x") builds one compound with two keys.
        return this;
    }

    @Override
    public String getString(String key) {
        return compound.getString(key);
    }

    @Override
    public NBTCompoundWrapper setByte(String key, byte value) {
        compound.setByte(key, value);
        return this;
    }

    @Override
    public byte getByte(String key) {
        return compound.getByte(key);
    }

    @Override
    public NBTCompoundWrapper setByteArray(String key, byte[] values) {
        compound.setByteArray(key, values);
        return this;
    }

    @Override
    public byte[] getByteArray(String key) {
        return compound.getByteArray(key);
    }

    @Override
    public NBTCompoundWrapper setShort(String key, short value) {
        compound.setShort(key, value);
        return this;
    }

    @Override
    public short getShort(String key) {
        return compound.getShort(key);
    }

    @Override
    public NBTCompoundWrapper setInt(String key, int value) {
        compound.setInt(key, value);
        return this;
    }

    @Override
    public int getInt(String key) {
        return compound.getInt(key);
    }

    @Override
    public NBTCompoundWrapper setIntArray(String key, int[] values) {
        compound.setIntArray(key, values);
        return this;
    }

    @Override
    public int[] getIntArray(String key) {
        return compound.getIntArray(key);
    }

    @Override
    public NBTCompoundWrapper setLong(String key, long value) {
        compound.setLong(key, value);
        return this;
    }

    @Override
    public long getLong(String key) {
        return compound.getLong(key);
    }

    @Override
    public NBTCompoundWrapper setLongArray(String key, long[] values) {
        // The array is stored through set inside a new NBTTagLongArray, so the key holds exactly
        // the tag class that getLongArray's instanceof check accepts.
        compound.set(key, new NBTTagLongArray(values));
        return this;
    }

    @Override
    public long[] getLongArray(String key) {
        // get returns the raw tag under the key whatever its type, so the type is tested before
        // the cast.
        NBTBase base = compound.get(key);
        if (base instanceof NBTTagLongArray) {
            return ((NBTTagLongArray) base).d();
        }
        // A missing key or other type yields a new empty array rather than null.
        return new long[0];
    }

    @Override
    public NBTCompoundWrapper setFloat(String key, float value) {
        compound.setFloat(key, value);
        return this;
    }

    @Override
    public float getFloat(String key) {
        return compound.getFloat(key);
    }

    @Override
    public NBTCompoundWrapper setDouble(String key, double value) {
        compound.setDouble(key, value);
        return this;
    }

    @Override
    public double getDouble(String key) {
        return compound.getDouble(key);
    }

    @Override
    public NBTCompoundWrapper setCompound(String key, NBTCompoundWrapper value) {
        // The wrapper must hold a 1.12 handle, otherwise the cast throws.
        compound.set(key, (NBTTagCompound) value.getHandle());
        return this;
    }

    @Override
    public NBTCompoundWrapper getCompound(String key) {
        // A missing key gives a wrapper around a new detached compound.
        return new v1_12_R1_NBTCompoundWrapper(compound.getCompound(key));
    }

    @Override
    public NBTCompoundWrapper setList(String key, NBTListWrapper value) {
        // As in setCompound, the handle is cast without a check, so a list wrapper from another
        // server version throws ClassCastException here.
        compound.set(key, (NBTTagList) value.getHandle());
        return this;
    }

    @Override
    public NBTListWrapper getList(String key, int elementTypeId) {
        // A missing key or other element type gives a wrapper around a new detached list.
        return new v1_12_R1_NBTListWrapper(compound.getList(key, elementTypeId));
    }

    @Override
    public Tag asWorldEditTag(Object tag) {
        // Copies the given NBTBase and everything under it; later edits do not reach the result.
        NBTBase base = (NBTBase) tag;
        // The checks test concrete classes one by one. Each numeric or string tag becomes the
        // WorldEdit tag of the same kind, holding the same value.
        if (base instanceof NBTTagByte) {
            return new ByteTag(((NBTTagByte) base).g());
        }
        if (base instanceof NBTTagShort) {
            return new ShortTag(((NBTTagShort) base).f());
        }
        if (base instanceof NBTTagInt) {
            return new IntTag(((NBTTagInt) base).e());
        }
        if (base instanceof NBTTagLong) {
            return new LongTag(((NBTTagLong) base).d());
        }
        if (base instanceof NBTTagFloat) {
            return new FloatTag(((NBTTagFloat) base).i());
        }
        if (base instanceof NBTTagDouble) {
            return new DoubleTag(((NBTTagDouble) base).asDouble());
        }
        if (base instanceof NBTTagByteArray) {
            // Cloned so the new tag does not share an array object with the server tag; the int
            // and long arrays below are cloned for the same reason.
            return new ByteArrayTag(((NBTTagByteArray) base).c().clone());
        }
        if (base instanceof NBTTagString) {
            return new StringTag(((NBTTagString) base).c_());
        }
        if (base instanceof NBTTagList) {
            NBTTagList list = (NBTTagList) base;
            // For a list of two ints, the ListTag is typed IntTag, taken from the class of the
            // first converted element.
            List<Tag> values = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                // Each element is converted by recursion, so nested lists and compounds are copied
                // to any depth.
                values.add(asWorldEditTag(list.i(i)));
            }
            // An empty list has no element type, so it is typed as EndTag, as the game does.
            return new ListTag(values.isEmpty() ? EndTag.class : values.get(0).getClass(), values);
        }
        if (base instanceof NBTTagCompound) {
            NBTTagCompound tagCompound = (NBTTagCompound) base;
            // LinkedHashMap keeps the keys in the order the compound yields them, so the copy
            // iterates in that same order.
            Map<String, Tag> values = new LinkedHashMap<>();
            for (String key : tagCompound.c()) {
                values.put(key, asWorldEditTag(tagCompound.get(key)));
            }
            return new CompoundTag(values);
        }
        if (base instanceof NBTTagIntArray) {
            return new IntArrayTag(((NBTTagIntArray) base).d().clone());
        }
        if (base instanceof NBTTagLongArray) {
            return new LongArrayTag(((NBTTagLongArray) base).d().clone());
        }
        // Any other subclass lands here, and so does null, because every instanceof test is false
        // for it; the message then reads "Unknown NBT tag null".
        throw new IllegalArgumentException("Unknown NBT tag " + base);
    }

    @Override
    public String asString() {
        // Gives the same text as the wrapped compound's own toString.
        return compound.toString();
    }

}

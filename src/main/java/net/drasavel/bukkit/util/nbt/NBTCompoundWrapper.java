/*
 * Declares a version-neutral view of an NBT compound whose values are read and written by string
 * key. Typed setters each return a compound wrapper, and typed getters read values back. The
 * integer tag ids below tell hasKeyOfType and getList which tag type to expect. getHandle exposes
 * the underlying native compound, so nested compounds and lists can be passed between wrappers.
 */
package net.drasavel.bukkit.util.nbt;

import com.sk89q.jnbt.Tag;

import net.drasavel.bukkit.api.VersionDependent;

@VersionDependent
public interface NBTCompoundWrapper {

    /**
     * Numeric NBT tag type ids, 0 through 12. They are passed as typeId to hasKeyOfType and as
     * elementTypeId to getList.
     */
    int TagEnd = 0;
    int TagByte = 1;
    int TagShort = 2;
    int TagInt = 3;
    int TagLong = 4;
    int TagFloat = 5;
    int TagDouble = 6;
    int TagByteArray = 7;
    int TagString = 8;
    int TagList = 9;
    int TagCompound = 10;
    int TagIntArray = 11;
    int TagLongArray = 12;

    Object getHandle();

    boolean isEmpty();

    boolean hasKey(String key);

    boolean hasKeyOfType(String key, int typeId);

    NBTCompoundWrapper setString(String key, String value);

    String getString(String key);

    NBTCompoundWrapper setByte(String key, byte value);

    byte getByte(String key);

    NBTCompoundWrapper setByteArray(String key, byte[] values);

    byte[] getByteArray(String key);

    NBTCompoundWrapper setShort(String key, short value);

    short getShort(String key);

    NBTCompoundWrapper setInt(String key, int value);

    int getInt(String key);

    NBTCompoundWrapper setIntArray(String key, int[] values);

    int[] getIntArray(String key);

    NBTCompoundWrapper setLong(String key, long value);

    long getLong(String key);

    NBTCompoundWrapper setLongArray(String key, long[] values);

    long[] getLongArray(String key);

    NBTCompoundWrapper setFloat(String key, float value);

    float getFloat(String key);

    NBTCompoundWrapper setDouble(String key, double value);

    double getDouble(String key);

    NBTCompoundWrapper setCompound(String key, NBTCompoundWrapper value);

    NBTCompoundWrapper getCompound(String key);

    NBTCompoundWrapper setList(String key, NBTListWrapper value);

    /**
     * elementTypeId is one of the tag id constants above and gives the type of the list's
     * elements.
     */
    NBTListWrapper getList(String key, int elementTypeId);

    /**
     * Converts the given native tag object into a WorldEdit jnbt Tag.
     */
    Tag asWorldEditTag(Object tag);

    String asString();

}

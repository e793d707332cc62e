/*
 * Declares a version-neutral view of an NBT list addressed by index. add appends, set replaces at
 * an index, and typed getters read an element back, with one overload per supported tag kind.
 * Nested lists and compounds are passed as wrappers rather than native objects.
 */
package net.drasavel.bukkit.util.nbt;

import net.drasavel.bukkit.api.VersionDependent;

@VersionDependent
public interface NBTListWrapper {

    /**
     * Returns the native list object; list implementations in this codebase cast this to nest one
     * list inside another.
     */
    Object getHandle();

    int size();

    void remove(int index);

    void add(String value);

    void add(byte value);

    void add(short value);

    void add(int value);

    void add(long value);

    void add(float value);

    void add(double value);

    void add(byte[] value);

    void add(NBTListWrapper value);

    void add(NBTCompoundWrapper value);

    void set(int index, String value);

    void set(int index, byte value);

    void set(int index, short value);

    void set(int index, int value);

    void set(int index, long value);

    void set(int index, float value);

    void set(int index, double value);

    void set(int index, byte[] value);

    void set(int index, NBTListWrapper value);

    void set(int index, NBTCompoundWrapper value);

    String getString(int index);

    byte getByte(int index);

    short getShort(int index);

    int getInt(int index);

    long getLong(int index);

    float getFloat(int index);

    double getDouble(int index);

    byte[] getByteArray(int index);

    NBTListWrapper getList(int index);

    NBTCompoundWrapper getCompound(int index);

}

// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: an NBT compound tag.
package net.minecraft.server.v1_12_R1;

/**
 * Every getter returns null, zero, false or an empty set and setters store nothing, so hasKey
 * stays false and isEmpty true; real compounds keep their entries.
 */
public class NBTTagCompound extends NBTBase {
    public int d() {
        return 0;
    }

    public boolean hasKey(String key) {
        return false;
    }

    public String getString(String key) {
        return null;
    }

    public void setString(String key, String value) {
    }

    public NBTTagCompound getCompound(String key) {
        return null;
    }

    public NBTTagList getList(String key, int type) {
        return null;
    }

    public boolean isEmpty() {
        return true;
    }

    public boolean hasKeyOfType(String key, int type) {
        return false;
    }

    public java.util.Set<String> c() {
        return java.util.Collections.emptySet();
    }

    public void set(String key, NBTBase value) {
    }

    public NBTBase get(String key) {
        return null;
    }

    public void setByte(String key, byte value) {
    }

    public byte getByte(String key) {
        return 0;
    }

    public void setShort(String key, short value) {
    }

    public short getShort(String key) {
        return 0;
    }

    public void setInt(String key, int value) {
    }

    public int getInt(String key) {
        return 0;
    }

    public void setLong(String key, long value) {
    }

    public long getLong(String key) {
        return 0;
    }

    public void setFloat(String key, float value) {
    }

    public float getFloat(String key) {
        return 0;
    }

    public void setDouble(String key, double value) {
    }

    public double getDouble(String key) {
        return 0;
    }

    public void setByteArray(String key, byte[] value) {
    }

    public byte[] getByteArray(String key) {
        return null;
    }

    public void setIntArray(String key, int[] value) {
    }

    public int[] getIntArray(String key) {
        return null;
    }
}

// Stand-in for Minecraft 1.16.1 server internals (NMS): an NBT compound tag (named tags kept in insertion order).
package net.minecraft.server.v1_16_R1;

import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class NBTTagCompound implements NBTBase {
    private static final Pattern PLAIN_KEY = Pattern.compile("[A-Za-z0-9._+-]+");
    /**
     * Keeps insertion order, so write and toString list keys as they were set; Minecraft backs
     * compounds with a HashMap, whose order follows the hashes.
     */
    private final Map<String, NBTBase> map = new LinkedHashMap<>();

    @Override
    public byte getTypeId() {
        return 10;
    }

    public Set<String> getKeys() {
        return map.keySet();
    }

    public int e() {
        return map.size();
    }

    public boolean isEmpty() {
        return map.isEmpty();
    }

    public NBTBase set(String key, NBTBase value) {
        if (value == null) throw new IllegalArgumentException("Invalid null NBT value with key " + key);
        return map.put(key, value);
    }

    public NBTBase get(String key) {
        return map.get(key);
    }

    public void remove(String key) {
        map.remove(key);
    }

    public boolean hasKey(String key) {
        return map.containsKey(key);
    }

    /** Type 99 matches any numeric tag. */
    public boolean hasKeyOfType(String key, int type) {
        NBTBase base = map.get(key);
        if (base == null) return false;
        return base.getTypeId() == type || (type == 99 && base instanceof NBTNumber);
    }

    private NBTNumber number(String key) {
        NBTBase base = map.get(key);
        return base instanceof NBTNumber ? (NBTNumber) base : null;
    }

    public void setByte(String key, byte value) {
        map.put(key, NBTTagByte.a(value));
    }

    public void setShort(String key, short value) {
        map.put(key, NBTTagShort.a(value));
    }

    public void setInt(String key, int value) {
        map.put(key, NBTTagInt.a(value));
    }

    public void setLong(String key, long value) {
        map.put(key, NBTTagLong.a(value));
    }

    public void setFloat(String key, float value) {
        map.put(key, NBTTagFloat.a(value));
    }

    public void setDouble(String key, double value) {
        map.put(key, NBTTagDouble.a(value));
    }

    public void setString(String key, String value) {
        map.put(key, NBTTagString.a(value));
    }

    public void setByteArray(String key, byte[] value) {
        map.put(key, new NBTTagByteArray(value));
    }

    public void setIntArray(String key, int[] value) {
        map.put(key, new NBTTagIntArray(value));
    }

    public void a(String key, long[] value) {
        map.put(key, new NBTTagLongArray(value));
    }

    public void setBoolean(String key, boolean value) {
        setByte(key, (byte) (value ? 1 : 0));
    }

    public byte getByte(String key) {
        NBTNumber n = number(key);
        return n == null ? 0 : n.asByte();
    }

    public short getShort(String key) {
        NBTNumber n = number(key);
        return n == null ? 0 : n.asShort();
    }

    public int getInt(String key) {
        NBTNumber n = number(key);
        return n == null ? 0 : n.asInt();
    }

    public long getLong(String key) {
        NBTNumber n = number(key);
        return n == null ? 0L : n.asLong();
    }

    public float getFloat(String key) {
        NBTNumber n = number(key);
        return n == null ? 0F : n.asFloat();
    }

    public double getDouble(String key) {
        NBTNumber n = number(key);
        return n == null ? 0D : n.asDouble();
    }

    public boolean getBoolean(String key) {
        return getByte(key) != 0;
    }

    public String getString(String key) {
        return hasKeyOfType(key, 8) ? map.get(key).asString() : "";
    }

    public byte[] getByteArray(String key) {
        return hasKeyOfType(key, 7) ? ((NBTTagByteArray) map.get(key)).getBytes() : new byte[0];
    }

    public int[] getIntArray(String key) {
        return hasKeyOfType(key, 11) ? ((NBTTagIntArray) map.get(key)).getInts() : new int[0];
    }

    public long[] getLongArray(String key) {
        return hasKeyOfType(key, 12) ? ((NBTTagLongArray) map.get(key)).getLongs() : new long[0];
    }

    public NBTTagCompound getCompound(String key) {
        return hasKeyOfType(key, 10) ? (NBTTagCompound) map.get(key) : new NBTTagCompound();
    }

    /** The list under the key when its elements have the given type (an empty list counts), else a new empty list. */
    public NBTTagList getList(String key, int type) {
        if (hasKeyOfType(key, 9)) {
            NBTTagList list = (NBTTagList) map.get(key);
            if (list.isEmpty() || list.a_() == type) return list;
        }
        return new NBTTagList();
    }

    @Override
    public NBTTagCompound clone() {
        NBTTagCompound copy = new NBTTagCompound();
        map.forEach((key, value) -> copy.map.put(key, value.clone()));
        return copy;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, NBTBase> entry : map.entrySet()) {
            out.writeByte(entry.getValue().getTypeId());
            out.writeUTF(entry.getKey());
            entry.getValue().write(out);
        }
        out.writeByte(0);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NBTTagCompound && map.equals(((NBTTagCompound) o).map);
    }

    @Override
    public int hashCode() {
        return map.hashCode();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, NBTBase> entry : map.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            String key = entry.getKey();
            sb.append(PLAIN_KEY.matcher(key).matches() ? key : NBTTagString.quote(key)).append(':').append(entry.getValue());
        }
        return sb.append('}').toString();
    }
}

// Stand-in for Minecraft 1.16.1 server internals (NMS): the base of NBT tags (type id, copy, binary form, text form).
package net.minecraft.server.v1_16_R1;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface NBTBase {
    byte getTypeId();

    NBTBase clone();

    void write(DataOutput out) throws IOException;

    /** The value as plain text (strings without quotes). */
    default String asString() {
        return toString();
    }

    /**
     * Reads with no nesting limit, unlike Minecraft, which throws once compounds or lists nest
     * deeper than 512 levels.
     */
    static NBTBase read(byte type, DataInput in) throws IOException {
        switch (type) {
            case 1: return NBTTagByte.a(in.readByte());
            case 2: return NBTTagShort.a(in.readShort());
            case 3: return NBTTagInt.a(in.readInt());
            case 4: return NBTTagLong.a(in.readLong());
            case 5: return NBTTagFloat.a(in.readFloat());
            case 6: return NBTTagDouble.a(in.readDouble());
            case 7: {
                byte[] bytes = new byte[in.readInt()];
                in.readFully(bytes);
                return new NBTTagByteArray(bytes);
            }
            case 8: return NBTTagString.a(in.readUTF());
            case 9: {
                byte elementType = in.readByte();
                int size = in.readInt();
                NBTTagList list = new NBTTagList();
                for (int i = 0; i < size; i++) list.add(read(elementType, in));
                return list;
            }
            case 10: {
                NBTTagCompound compound = new NBTTagCompound();
                byte t;
                while ((t = in.readByte()) != 0) {
                    String key = in.readUTF();
                    compound.set(key, read(t, in));
                }
                return compound;
            }
            case 11: {
                int[] ints = new int[in.readInt()];
                for (int i = 0; i < ints.length; i++) ints[i] = in.readInt();
                return new NBTTagIntArray(ints);
            }
            case 12: {
                long[] longs = new long[in.readInt()];
                for (int i = 0; i < longs.length; i++) longs[i] = in.readLong();
                return new NBTTagLongArray(longs);
            }
            default: throw new IOException("Unknown NBT tag type " + type);
        }
    }
}

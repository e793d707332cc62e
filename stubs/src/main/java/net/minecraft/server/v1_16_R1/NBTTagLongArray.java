// Stand-in for Minecraft 1.16.1 server internals (NMS): an NBT long array tag.
package net.minecraft.server.v1_16_R1;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class NBTTagLongArray implements NBTBase {
    private final long[] data;

    public NBTTagLongArray(long[] data) {
        this.data = data;
    }

    public long[] getLongs() {
        return data;
    }

    @Override
    public byte getTypeId() {
        return 12;
    }

    @Override
    public NBTTagLongArray clone() {
        return new NBTTagLongArray(data.clone());
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (long value : data) out.writeLong(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NBTTagLongArray && Arrays.equals(data, ((NBTTagLongArray) o).data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[L;");
        for (int i = 0; i < data.length; i++) sb.append(i > 0 ? "," : "").append(data[i]).append("L");
        return sb.append(']').toString();
    }
}

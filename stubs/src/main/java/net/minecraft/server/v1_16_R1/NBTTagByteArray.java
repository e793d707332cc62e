// Stand-in for Minecraft 1.16.1 server internals (NMS): an NBT byte array tag.
package net.minecraft.server.v1_16_R1;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class NBTTagByteArray implements NBTBase {
    private final byte[] data;

    public NBTTagByteArray(byte[] data) {
        this.data = data;
    }

    public byte[] getBytes() {
        return data;
    }

    @Override
    public byte getTypeId() {
        return 7;
    }

    @Override
    public NBTTagByteArray clone() {
        return new NBTTagByteArray(data.clone());
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (byte value : data) out.writeByte(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NBTTagByteArray && Arrays.equals(data, ((NBTTagByteArray) o).data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[B;");
        for (int i = 0; i < data.length; i++) sb.append(i > 0 ? "," : "").append(data[i]).append("b");
        return sb.append(']').toString();
    }
}

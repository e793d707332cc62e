// Stand-in for Minecraft 1.16.1 server internals (NMS): an NBT int array tag.
package net.minecraft.server.v1_16_R1;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class NBTTagIntArray implements NBTBase {
    private final int[] data;

    public NBTTagIntArray(int[] data) {
        this.data = data;
    }

    public int[] getInts() {
        return data;
    }

    @Override
    public byte getTypeId() {
        return 11;
    }

    @Override
    public NBTTagIntArray clone() {
        return new NBTTagIntArray(data.clone());
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(data.length);
        for (int value : data) out.writeInt(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NBTTagIntArray && Arrays.equals(data, ((NBTTagIntArray) o).data);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(data);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder("[I;");
        for (int i = 0; i < data.length; i++) sb.append(i > 0 ? "," : "").append(data[i]).append("");
        return sb.append(']').toString();
    }
}

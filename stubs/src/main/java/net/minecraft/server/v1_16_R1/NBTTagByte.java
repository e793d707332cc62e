// Stand-in for Minecraft 1.16.1 server internals (NMS): an NBT byte tag.
package net.minecraft.server.v1_16_R1;

import java.io.DataOutput;
import java.io.IOException;

public class NBTTagByte extends NBTNumber {
    private final byte data;

    private NBTTagByte(byte data) {
        this.data = data;
    }

    /**
     * Allocates on each call; Minecraft returns a cached instance for every byte value.
     */
    public static NBTTagByte a(byte data) {
        return new NBTTagByte(data);
    }

    @Override
    public Number asNumber() {
        return data;
    }

    @Override
    public byte getTypeId() {
        return 1;
    }

    @Override
    public NBTTagByte clone() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeByte(data);
    }

    @Override
    public String toString() {
        return data + "b";
    }
}

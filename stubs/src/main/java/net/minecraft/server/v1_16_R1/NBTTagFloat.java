// Stand-in for Minecraft 1.16.1 server internals (NMS): an NBT float tag.
package net.minecraft.server.v1_16_R1;

import java.io.DataOutput;
import java.io.IOException;

public class NBTTagFloat extends NBTNumber {
    private final float data;

    private NBTTagFloat(float data) {
        this.data = data;
    }

    public static NBTTagFloat a(float data) {
        return new NBTTagFloat(data);
    }

    @Override
    public Number asNumber() {
        return data;
    }

    @Override
    public byte getTypeId() {
        return 5;
    }

    @Override
    public NBTTagFloat clone() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeFloat(data);
    }

    @Override
    public String toString() {
        return data + "f";
    }
}

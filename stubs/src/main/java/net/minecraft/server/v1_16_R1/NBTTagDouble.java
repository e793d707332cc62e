// Stand-in for Minecraft 1.16.1 server internals (NMS): an NBT double tag.
package net.minecraft.server.v1_16_R1;

import java.io.DataOutput;
import java.io.IOException;

public class NBTTagDouble extends NBTNumber {
    private final double data;

    private NBTTagDouble(double data) {
        this.data = data;
    }

    public static NBTTagDouble a(double data) {
        return new NBTTagDouble(data);
    }

    @Override
    public Number asNumber() {
        return data;
    }

    @Override
    public byte getTypeId() {
        return 6;
    }

    @Override
    public NBTTagDouble clone() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeDouble(data);
    }

    @Override
    public String toString() {
        return data + "d";
    }
}

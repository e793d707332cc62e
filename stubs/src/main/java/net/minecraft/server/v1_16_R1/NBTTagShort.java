// Stand-in for Minecraft 1.16.1 server internals (NMS): an NBT short tag.
package net.minecraft.server.v1_16_R1;

import java.io.DataOutput;
import java.io.IOException;

public class NBTTagShort extends NBTNumber {
    private final short data;

    private NBTTagShort(short data) {
        this.data = data;
    }

    /**
     * Allocates on each call; Minecraft returns cached instances for small values.
     */
    public static NBTTagShort a(short data) {
        return new NBTTagShort(data);
    }

    @Override
    public Number asNumber() {
        return data;
    }

    @Override
    public byte getTypeId() {
        return 2;
    }

    @Override
    public NBTTagShort clone() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeShort(data);
    }

    @Override
    public String toString() {
        return data + "s";
    }
}

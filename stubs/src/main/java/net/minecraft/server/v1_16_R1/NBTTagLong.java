// Stand-in for Minecraft 1.16.1 server internals (NMS): an NBT long tag.
package net.minecraft.server.v1_16_R1;

import java.io.DataOutput;
import java.io.IOException;

public class NBTTagLong extends NBTNumber {
    private final long data;

    private NBTTagLong(long data) {
        this.data = data;
    }

    /**
     * Allocates on each call; Minecraft returns cached instances for small values.
     */
    public static NBTTagLong a(long data) {
        return new NBTTagLong(data);
    }

    @Override
    public Number asNumber() {
        return data;
    }

    @Override
    public byte getTypeId() {
        return 4;
    }

    @Override
    public NBTTagLong clone() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeLong(data);
    }

    @Override
    public String toString() {
        return data + "L";
    }
}

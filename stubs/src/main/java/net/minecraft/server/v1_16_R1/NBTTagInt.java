// Stand-in for Minecraft 1.16.1 server internals (NMS): an NBT int tag.
package net.minecraft.server.v1_16_R1;

import java.io.DataOutput;
import java.io.IOException;

public class NBTTagInt extends NBTNumber {
    private final int data;

    private NBTTagInt(int data) {
        this.data = data;
    }

    /**
     * Allocates on each call; Minecraft returns cached instances for small values.
     */
    public static NBTTagInt a(int data) {
        return new NBTTagInt(data);
    }

    @Override
    public Number asNumber() {
        return data;
    }

    @Override
    public byte getTypeId() {
        return 3;
    }

    @Override
    public NBTTagInt clone() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeInt(data);
    }

    @Override
    public String toString() {
        return data + "";
    }
}

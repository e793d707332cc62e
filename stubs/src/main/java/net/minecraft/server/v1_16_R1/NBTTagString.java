// Stand-in for Minecraft 1.16.1 server internals (NMS): an NBT string tag.
package net.minecraft.server.v1_16_R1;

import java.io.DataOutput;
import java.io.IOException;

public class NBTTagString implements NBTBase {
    private final String data;

    private NBTTagString(String data) {
        // Accepts null, where Minecraft throws NullPointerException; here a null fails only later,
        // in write, equals, hashCode or toString.
        this.data = data;
    }

    public static NBTTagString a(String data) {
        return new NBTTagString(data);
    }

    @Override
    public byte getTypeId() {
        return 8;
    }

    @Override
    public NBTTagString clone() {
        return this;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        out.writeUTF(data);
    }

    @Override
    public String asString() {
        return data;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof NBTTagString && data.equals(((NBTTagString) o).data);
    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }

    @Override
    public String toString() {
        return quote(data);
    }

    static String quote(String s) {
        return '"' + s.replace("\\", "\\\\").replace("\"", "\\\"") + '"';
    }
}

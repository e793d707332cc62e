// Stand-in for Minecraft 1.16.1 server internals (NMS): reading and writing NBT compounds in the binary format, plain or gzip-compressed.
package net.minecraft.server.v1_16_R1;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class NBTCompressedStreamTools {
    public static NBTTagCompound a(InputStream in) throws IOException {
        try (DataInputStream data = new DataInputStream(new BufferedInputStream(new GZIPInputStream(in)))) {
            return read(data);
        }
    }

    public static void a(NBTTagCompound compound, OutputStream out) throws IOException {
        try (DataOutputStream data = new DataOutputStream(new BufferedOutputStream(new GZIPOutputStream(out)))) {
            a(compound, (DataOutput) data);
        }
    }

    public static NBTTagCompound a(DataInputStream in) throws IOException {
        return read(in);
    }

    public static void a(NBTTagCompound compound, DataOutput out) throws IOException {
        out.writeByte(compound.getTypeId());
        out.writeUTF("");
        compound.write(out);
    }

    private static NBTTagCompound read(DataInput in) throws IOException {
        byte type = in.readByte();
        if (type != 10) throw new IOException("Root tag must be a named compound tag");
        in.readUTF();
        return (NBTTagCompound) NBTBase.read(type, in);
    }
}

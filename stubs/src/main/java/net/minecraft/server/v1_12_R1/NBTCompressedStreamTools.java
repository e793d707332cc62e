// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: NBT binary reading and writing.
package net.minecraft.server.v1_12_R1;

import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads return null and writes output nothing, unlike Minecraft's NBT codec.
 */
public class NBTCompressedStreamTools {
    public static NBTTagCompound a(InputStream in) throws IOException {
        return null;
    }

    public static void a(NBTTagCompound compound, OutputStream out) throws IOException {
    }

    public static NBTTagCompound a(DataInputStream in) throws IOException {
        return null;
    }

    public static void a(NBTTagCompound compound, DataOutput out) throws IOException {
    }
}

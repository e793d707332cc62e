// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: the NBT text parser.
package net.minecraft.server.v1_12_R1;

public class MojangsonParser {
    public static NBTTagCompound parse(String text) throws MojangsonParseException {
        return null;
    }
}

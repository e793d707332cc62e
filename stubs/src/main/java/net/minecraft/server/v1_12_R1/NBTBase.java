// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: an NBT tag.
package net.minecraft.server.v1_12_R1;

public abstract class NBTBase {
}

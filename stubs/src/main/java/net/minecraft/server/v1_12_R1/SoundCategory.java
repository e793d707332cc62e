// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a sound category.
package net.minecraft.server.v1_12_R1;

public enum SoundCategory {
    MASTER
}

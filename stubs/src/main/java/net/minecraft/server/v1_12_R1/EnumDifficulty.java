// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a difficulty.
package net.minecraft.server.v1_12_R1;

public enum EnumDifficulty {
    PEACEFUL, EASY, NORMAL, HARD
}

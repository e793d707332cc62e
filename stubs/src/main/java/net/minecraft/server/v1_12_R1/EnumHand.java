// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a hand.
package net.minecraft.server.v1_12_R1;

public enum EnumHand {
    MAIN_HAND, OFF_HAND
}

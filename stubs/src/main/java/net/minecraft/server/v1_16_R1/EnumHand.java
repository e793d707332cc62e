// Stand-in for Minecraft 1.16.1 server internals (NMS): a hand.
package net.minecraft.server.v1_16_R1;

public enum EnumHand {
    MAIN_HAND, OFF_HAND
}

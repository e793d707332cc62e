// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: an equipment slot.
package net.minecraft.server.v1_12_R1;

public enum EnumItemSlot {
    MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD
}

// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: the cause of a move.
package net.minecraft.server.v1_12_R1;

public enum EnumMoveType {
    SELF, PLAYER, PISTON, SHULKER_BOX, SHULKER
}

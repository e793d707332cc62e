// Stand-in for Minecraft 1.16.1 server internals (NMS): the cause of an entity move.
package net.minecraft.server.v1_16_R1;

public enum EnumMoveType {
    SELF, PLAYER, PISTON, SHULKER_BOX, SHULKER
}

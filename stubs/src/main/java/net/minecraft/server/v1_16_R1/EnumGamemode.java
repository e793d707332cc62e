// Stand-in for Minecraft 1.16.1 server internals (NMS): a game mode.
package net.minecraft.server.v1_16_R1;

public enum EnumGamemode {
    NOT_SET, SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}

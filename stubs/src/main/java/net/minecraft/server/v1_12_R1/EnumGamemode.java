// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a game mode.
package net.minecraft.server.v1_12_R1;

public enum EnumGamemode {
    NOT_SET, SURVIVAL, CREATIVE, ADVENTURE, SPECTATOR
}

// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: where a chat message is shown.
package net.minecraft.server.v1_12_R1;

public enum ChatMessageType {
    CHAT, SYSTEM, GAME_INFO
}

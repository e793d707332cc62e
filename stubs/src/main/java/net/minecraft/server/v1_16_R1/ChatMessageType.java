// Stand-in for Minecraft 1.16.1 server internals (NMS): where a chat message is shown.
package net.minecraft.server.v1_16_R1;

public enum ChatMessageType {
    CHAT, SYSTEM, GAME_INFO
}

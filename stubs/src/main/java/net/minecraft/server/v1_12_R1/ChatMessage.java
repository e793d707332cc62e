// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a translated chat component.
package net.minecraft.server.v1_12_R1;

public class ChatMessage implements IChatBaseComponent {
    public ChatMessage(String key, Object... args) {
    }
}

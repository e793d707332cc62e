// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a chat component.
package net.minecraft.server.v1_12_R1;

public interface IChatBaseComponent {
    class ChatSerializer {
        public static IChatBaseComponent a(String json) {
            return null;
        }

        public static IChatBaseComponent b(String json) {
            return null;
        }
    }
}

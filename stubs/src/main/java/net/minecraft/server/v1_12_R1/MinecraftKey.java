// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a namespaced key.
package net.minecraft.server.v1_12_R1;

public class MinecraftKey {
    public MinecraftKey(String key) {
    }
}

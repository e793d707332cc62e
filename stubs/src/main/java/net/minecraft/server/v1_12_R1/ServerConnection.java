// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: the network event loops.
package net.minecraft.server.v1_12_R1;

public class ServerConnection {
    public static LazyInitVar<?> a;
    public static LazyInitVar<?> b;
}

// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: the key of a metadata value.
package net.minecraft.server.v1_12_R1;

public class DataWatcherObject<T> {
    public int a() {
        return 0;
    }
}

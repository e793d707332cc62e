// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a value made on first use.
package net.minecraft.server.v1_12_R1;

public abstract class LazyInitVar<T> {
    private boolean b;

    public T c() {
        return null;
    }
}

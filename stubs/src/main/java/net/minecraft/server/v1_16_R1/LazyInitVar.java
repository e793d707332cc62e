// Stand-in for Minecraft 1.16.1 server internals (NMS): a value made on first use.
package net.minecraft.server.v1_16_R1;

import java.util.function.Supplier;

public class LazyInitVar<T> {
    /** The maker; null once the value is made. */
    private Supplier<T> a;
    private T b;

    public LazyInitVar(Supplier<T> supplier) {
        this.a = supplier;
    }

    public synchronized T a() {
        if (a != null) {
            b = a.get();
            a = null;
        }
        return b;
    }
}

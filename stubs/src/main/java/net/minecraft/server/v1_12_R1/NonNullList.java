// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: a list without nulls.
package net.minecraft.server.v1_12_R1;

import java.util.AbstractList;

public class NonNullList<E> extends AbstractList<E> {
    public static <E> NonNullList<E> a(int size, E fill) {
        return null;
    }

    @Override
    public E get(int index) {
        return null;
    }

    @Override
    public int size() {
        return 0;
    }
}

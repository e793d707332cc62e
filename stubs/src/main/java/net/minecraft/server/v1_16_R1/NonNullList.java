// Stand-in for Minecraft 1.16.1 server internals (NMS): a fixed-size list whose slots are never null.
package net.minecraft.server.v1_16_R1;

import java.util.AbstractList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

public class NonNullList<E> extends AbstractList<E> {
    private final List<E> list;

    private NonNullList(List<E> list) {
        this.list = list;
    }

    @SuppressWarnings("unchecked")
    public static <E> NonNullList<E> a(int size, E fill) {
        Object[] slots = new Object[size];
        Arrays.fill(slots, Objects.requireNonNull(fill));
        // The fill value is not kept, so clear() throws UnsupportedOperationException here, where
        // Minecraft resets every slot to it.
        return new NonNullList<>(Arrays.asList((E[]) slots));
    }

    @Override
    public E get(int index) {
        return list.get(index);
    }

    @Override
    public E set(int index, E element) {
        return list.set(index, Objects.requireNonNull(element));
    }

    @Override
    public int size() {
        return list.size();
    }
}

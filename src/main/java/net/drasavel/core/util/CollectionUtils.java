package net.drasavel.core.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public final class CollectionUtils {
    private CollectionUtils() {
    }

    /** Removes from both collections every element they have in common. */
    public static <T> void removeSharedAll(Collection<T> a, Collection<T> b) {
        List<T> shared = new ArrayList<>(a);
        shared.retainAll(b);
        a.removeAll(shared);
        b.removeAll(shared);
    }

    /** The element at {@code index} in iteration order. */
    public static <T> T get(Iterable<T> iterable, int index) {
        int i = 0;
        for (T element : iterable) {
            if (i++ == index) {
                return element;
            }
        }
        throw new IndexOutOfBoundsException("Index: " + index + ", size: " + i);
    }
}

/*
 * Picks random ints and list or array elements uniformly through the calling thread's
 * ThreadLocalRandom. An empty list or array makes nextInt(0) throw IllegalArgumentException.
 */
package net.drasavel.core.util;

import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

public final class RandomUtils {
    private RandomUtils() {
    }

    /** In [0, bound). */
    public static int nextInt(int bound) {
        return ThreadLocalRandom.current().nextInt(bound);
    }

    public static <T> T getRandomObject(List<T> list) {
        return list.get(nextInt(list.size()));
    }

    public static <T> T getRandomObject(T[] array) {
        return array[nextInt(array.length)];
    }
}

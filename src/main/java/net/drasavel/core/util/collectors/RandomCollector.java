package net.drasavel.core.util.collectors;

import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Weighted random choice: an object added with weight 2 comes twice as often as one with weight 1.
 */
public class RandomCollector<T> {
    private final NavigableMap<Long, T> objects = new TreeMap<>();
    private long total;

    public RandomCollector() {
    }

    /** Weights below 1 are ignored. */
    public void addObject(T object, int weight) {
        if (weight > 0) {
            total += weight;
            objects.put(total, object);
        }
    }

    /** Null when nothing was added. */
    public T getRandomObject() {
        if (total == 0) {
            return null;
        }
        return objects.higherEntry(ThreadLocalRandom.current().nextLong(total)).getValue();
    }
}

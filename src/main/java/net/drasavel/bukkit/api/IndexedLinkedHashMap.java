package net.drasavel.bukkit.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A LinkedHashMap that also keeps its keys in a list, so a key's insertion position can be looked
 * up.
 */
public class IndexedLinkedHashMap<K, V> extends LinkedHashMap<K, V> {
    private final ArrayList<K> arrayList = new ArrayList<>();

    @Override
    public V put(K key, V value) {
        V previous = super.put(key, value);
        // Replacing the value of an existing key keeps that key's original index.
        if (previous == null) {
            this.arrayList.add(key);
        }
        return previous;
    }

    /**
     * Throws IndexOutOfBoundsException for an index outside the list.
     */
    public K getKeyByIndex(int index) {
        return this.arrayList.get(index);
    }

    public int getIndexByKey(K key) {
        // Returns -1 when the key was never put.
        return this.arrayList.indexOf(key);
    }
}

/*
 * Keeps a parallel list of keys in first-insertion order, so entries can be looked up by position
 * as well as by key.
 */
package net.drasavel.bukkit.api;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class IndexedLinkedHashMap<K, V> extends LinkedHashMap<K, V> {
    private final ArrayList<K> arrayList = new ArrayList<>();

    @Override
    public V put(K key, V value) {
        boolean existed = super.containsKey(key);
        V previous = super.put(key, value);
        // Only new keys are appended, so putting an existing key again keeps its index.
        if (!existed) {
            this.arrayList.add(key);
        }
        return previous;
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> m) {
        // The inherited putAll does not route through put, so this loop keeps the key list in
        // step.
        for (Map.Entry<? extends K, ? extends V> e : m.entrySet()) {
            put(e.getKey(), e.getValue());
        }
    }

    @Override
    public V remove(Object key) {
        V removed = super.remove(key);
        // Removing a key shifts every later index down by one: with keys a, b, c, removing b moves
        // c from index 2 to index 1.
        this.arrayList.remove(key);
        return removed;
    }

    @Override
    public boolean remove(Object key, Object value) {
        boolean removed = super.remove(key, value);
        if (removed) {
            this.arrayList.remove(key);
        }
        return removed;
    }

    @Override
    public void clear() {
        super.clear();
        this.arrayList.clear();
    }

    public K getKeyByIndex(int index) {
        return this.arrayList.get(index);
    }

    public int getIndexByKey(K key) {
        // Linear scan; returns -1 for a key that is not present.
        return this.arrayList.indexOf(key);
    }
}

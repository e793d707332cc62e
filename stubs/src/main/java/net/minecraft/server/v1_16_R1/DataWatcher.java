// Stand-in for Minecraft 1.16.1 server internals (NMS): an entity's metadata: values by index, with a changed flag each.
package net.minecraft.server.v1_16_R1;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;

public class DataWatcher {
    private final Entity entity;
    private Int2ObjectMap<DataWatcher.Item<?>> entries = new Int2ObjectOpenHashMap<>();

    public DataWatcher(Entity entity) {
        this.entity = entity;
    }

    public <T> void register(DataWatcherObject<T> key, T value) {
        if (entries.containsKey(key.a())) throw new IllegalArgumentException("Duplicate id value for " + key.a() + "!");
        entries.put(key.a(), new DataWatcher.Item<>(key, value));
    }

    @SuppressWarnings("unchecked")
    private <T> DataWatcher.Item<T> item(DataWatcherObject<T> key) {
        DataWatcher.Item<T> item = (DataWatcher.Item<T>) entries.get(key.a());
        if (item == null) throw new IllegalArgumentException("Unknown data watcher id " + key.a() + " for " + entity);
        return item;
    }

    public <T> T get(DataWatcherObject<T> key) {
        return item(key).b();
    }

    /** Marks the value changed only when it differs. */
    public <T> void set(DataWatcherObject<T> key, T value) {
        DataWatcher.Item<T> item = item(key);
        // Unlike the server's set, this does not notify the entity of the changed key; it only
        // stores the value and marks it changed.
        if (!Objects.equals(item.b(), value)) item.a(value);
    }

    /** The changed values, which count as sent afterwards; null when none changed. */
    public List<DataWatcher.Item<?>> b() {
        List<DataWatcher.Item<?>> list = null;
        for (DataWatcher.Item<?> item : sorted()) {
            if (item.dirty) {
                item.dirty = false;
                if (list == null) list = new ArrayList<>();
                // Adds the live item, not a copy as the server does, so a later set also changes
                // lists already returned.
                list.add(item);
            }
        }
        return list;
    }

    /** All values; null when there are none. */
    public List<DataWatcher.Item<?>> c() {
        List<DataWatcher.Item<?>> list = sorted();
        return list.isEmpty() ? null : list;
    }

    private List<DataWatcher.Item<?>> sorted() {
        List<DataWatcher.Item<?>> list = new ArrayList<>(entries.values());
        list.sort(Comparator.comparingInt(item -> item.a().a()));
        return list;
    }

    public static class Item<T> {
        private final DataWatcherObject<T> key;
        private T value;
        private boolean dirty = true;

        public Item(DataWatcherObject<T> key, T value) {
            this.key = key;
            this.value = value;
        }

        public DataWatcherObject<T> a() {
            return key;
        }

        public T b() {
            return value;
        }

        public void a(T value) {
            this.value = value;
            this.dirty = true;
        }

        @Override
        public String toString() {
            return key.a() + "=" + value;
        }
    }
}

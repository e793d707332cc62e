// Stand-in for Minecraft 1.12.2 server internals (NMS), compile-only: an entity's metadata.
package net.minecraft.server.v1_12_R1;

import java.util.List;
import java.util.Map;

/**
 * Here set stores nothing; the server's set updates the entry.
 */
public class DataWatcher {
    private Map<Integer, DataWatcher.Item<?>> d;

    public DataWatcher(Entity entity) {
    }

    public <T> void set(DataWatcherObject<T> key, T value) {
    }

    public List<DataWatcher.Item<?>> c() {
        return null;
    }

    public static class Item<T> {
        public DataWatcherObject<T> a() {
            return null;
        }

        public T b() {
            return null;
        }

        public void a(T value) {
        }
    }
}

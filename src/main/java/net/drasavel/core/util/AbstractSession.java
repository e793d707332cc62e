package net.drasavel.core.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.function.Consumer;
import java.util.function.Supplier;

/**
 * A thread-safe store of named values attached to a player's session.
 */
public abstract class AbstractSession {
    private final ConcurrentMap<String, Object> metadata = new ConcurrentHashMap<>();
    private final AsyncLoader<String, Object> loader = new AsyncLoader<>(metadata);

    /** Null when absent. */
    @SuppressWarnings("unchecked")
    public <T> T getMetadata(String key) {
        return (T) metadata.get(key);
    }

    /** Null when absent or of another type. */
    public <T> T getMetadata(String key, Class<T> type) {
        Object value = metadata.get(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }

    /**
     * The stored value, else the supplied one, which is then stored. The supplier runs outside
     * any lock, so it may use this session's metadata itself.
     */
    @SuppressWarnings("unchecked")
    public <T> T getMetadata(String key, Supplier<T> ifAbsent) {
        Object value = metadata.get(key);
        if (value == null) {
            T created = ifAbsent.get();
            if (created == null) return null;
            value = metadata.putIfAbsent(key, created);
            if (value == null) value = created;
        }
        return (T) value;
    }

    /**
     * Passes the stored value to the consumer at once; otherwise the loader runs once for all
     * requests made before it answers, and its answer is stored and passed to each of them.
     */
    @SuppressWarnings("unchecked")
    public <T> void getMetadata(String key, Consumer<T> consumer, Consumer<Consumer<T>> loader) {
        this.loader.loadOrGet(key, (Consumer<Object>) consumer, (Consumer<Consumer<Object>>) (Consumer<?>) loader);
    }

    public void setMetadata(String key, Object value) {
        metadata.put(key, value);
    }

    public boolean hasMetadata(String key) {
        return metadata.containsKey(key);
    }

    /** Removes the value and returns it, or null when absent. */
    @SuppressWarnings("unchecked")
    public <T> T removeMetadata(String key) {
        return (T) metadata.remove(key);
    }

    /** Removes the value; returns it when it has this type, else null. */
    public <T> T removeMetadata(String key, Class<T> type) {
        Object value = metadata.remove(key);
        return type.isInstance(value) ? type.cast(value) : null;
    }
}

package net.drasavel.core.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

/**
 * Values loaded asynchronously into a map the caller supplies (often a cache's asMap view).
 * Concurrent requests for one key share one load.
 */
public class AsyncLoader<K, V> {
    private final Map<K, V> map;
    private final Map<K, List<Consumer<V>>> waiting = new HashMap<>();

    /**
     * Takes any map that can hold K keys and V values, e.g. the Map&lt;Object, Object&gt; view of
     * a cache built without type arguments.
     */
    @SuppressWarnings("unchecked")
    public AsyncLoader(Map<? super K, ? super V> map) {
        this.map = (Map<K, V>) map;
    }

    public Map<K, V> getMap() {
        return map;
    }

    /**
     * Passes the stored value to the consumer at once. Otherwise calls the loader, once for all
     * requests that arrive before it answers; its answer is stored (unless null) and passed to
     * every waiting consumer on the thread that answers.
     */
    public void loadOrGet(K key, Consumer<V> consumer, Consumer<Consumer<V>> loader) {
        V value;
        boolean load = false;
        synchronized (waiting) {
            value = map.get(key);
            if (value == null) {
                List<Consumer<V>> consumers = waiting.get(key);
                if (consumers == null) {
                    waiting.put(key, consumers = new ArrayList<>());
                    load = true;
                }
                consumers.add(consumer);
            }
        }
        if (value != null) {
            consumer.accept(value);
            return;
        }
        if (!load) return;
        try {
            loader.accept(loaded -> {
                List<Consumer<V>> consumers;
                synchronized (waiting) {
                    if (loaded != null) map.put(key, loaded);
                    consumers = waiting.remove(key);
                }
                if (consumers != null) consumers.forEach(waitingConsumer -> waitingConsumer.accept(loaded));
            });
        } catch (RuntimeException e) {
            synchronized (waiting) {
                waiting.remove(key);
            }
            throw e;
        }
    }
}

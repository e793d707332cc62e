// Stand-in for the Bukkit API (host server): MetadataStoreBase, metadata kept per subject key and plug-in.
package org.bukkit.metadata;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.bukkit.plugin.Plugin;

public abstract class MetadataStoreBase<T> {
    private Map<String, Map<Plugin, MetadataValue>> metadataMap = new HashMap<>();

    public synchronized void setMetadata(T subject, String metadataKey, MetadataValue newMetadataValue) {
        Plugin owningPlugin = newMetadataValue.getOwningPlugin();
        if (owningPlugin == null) {
            throw new IllegalArgumentException("Plugin cannot be null");
        }
        String key = disambiguate(subject, metadataKey);
        metadataMap.computeIfAbsent(key, k -> new WeakHashMap<>(1)).put(owningPlugin, newMetadataValue);
    }

    public synchronized List<MetadataValue> getMetadata(T subject, String metadataKey) {
        Map<Plugin, MetadataValue> entry = metadataMap.get(disambiguate(subject, metadataKey));
        // Both branches give a new modifiable list, where Bukkit returns an unmodifiable copy or
        // an immutable empty list.
        return entry == null ? new ArrayList<>() : new ArrayList<>(entry.values());
    }

    public synchronized boolean hasMetadata(T subject, String metadataKey) {
        return metadataMap.containsKey(disambiguate(subject, metadataKey));
    }

    /**
     * Takes a null plug-in without complaint, as does invalidateAll; Bukkit rejects it in both
     * with IllegalArgumentException.
     */
    public synchronized void removeMetadata(T subject, String metadataKey, Plugin owningPlugin) {
        String key = disambiguate(subject, metadataKey);
        Map<Plugin, MetadataValue> entry = metadataMap.get(key);
        if (entry == null) {
            return;
        }
        entry.remove(owningPlugin);
        if (entry.isEmpty()) {
            metadataMap.remove(key);
        }
    }

    public synchronized void invalidateAll(Plugin owningPlugin) {
        Iterator<Map<Plugin, MetadataValue>> iterator = metadataMap.values().iterator();
        while (iterator.hasNext()) {
            Map<Plugin, MetadataValue> values = iterator.next();
            MetadataValue value = values.get(owningPlugin);
            if (value != null) {
                value.invalidate();
            }
        }
    }

    protected abstract String disambiguate(T subject, String metadataKey);
}

// Stand-in for the Bukkit API (host server): MetadataValueAdapter, conversions shared by metadata values.
package org.bukkit.metadata;

import java.lang.ref.WeakReference;

import org.bukkit.plugin.Plugin;
import org.bukkit.util.NumberConversions;

public abstract class MetadataValueAdapter implements MetadataValue {
    protected final WeakReference<Plugin> owningPlugin;

    protected MetadataValueAdapter(Plugin owningPlugin) {
        this.owningPlugin = new WeakReference<>(owningPlugin);
    }

    @Override
    public Plugin getOwningPlugin() {
        return owningPlugin.get();
    }

    @Override
    public int asInt() {
        return NumberConversions.toInt(value());
    }

    @Override
    public long asLong() {
        Object value = value();
        // Bukkit uses NumberConversions.toLong instead, parsing text as a long rather than through
        // a double.
        return value instanceof Number ? ((Number) value).longValue() : (long) NumberConversions.toDouble(value);
    }

    @Override
    public double asDouble() {
        return NumberConversions.toDouble(value());
    }

    @Override
    public boolean asBoolean() {
        Object value = value();
        if (value instanceof Boolean) {
            return (Boolean) value;
        }
        if (value instanceof Number) {
            return ((Number) value).intValue() != 0;
        }
        // Other non-null values give false; Bukkit gives true.
        return value instanceof String && Boolean.parseBoolean((String) value);
    }

    @Override
    public String asString() {
        Object value = value();
        return value == null ? "" : value.toString();
    }
}

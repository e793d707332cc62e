// Stand-in for ProtocolLib (4.x API): an entity's metadata values, by index.
package com.comphenix.protocol.wrappers;

import java.util.Map;
import java.util.TreeMap;

import org.bukkit.entity.Entity;

public class WrappedDataWatcher {
    private final Map<Integer, Object> values = new TreeMap<>();

    public static WrappedDataWatcher getEntityWatcher(Entity entity) {
        // Ignores the entity and returns an empty watcher, unlike ProtocolLib, which wraps the
        // entity's own metadata.
        return new WrappedDataWatcher();
    }

    public Map<Integer, Object> getValues() {
        return values;
    }

    public static class Registry {
        public static Serializer getItemStackSerializer(boolean optional) {
            return new Serializer("ItemStack", optional);
        }
    }

    public static class Serializer {
        private final String type;
        private final boolean optional;

        public Serializer(String type, boolean optional) {
            this.type = type;
            this.optional = optional;
        }

        public String getType() {
            return type;
        }

        public boolean isOptional() {
            return optional;
        }
    }

    public static class WrappedDataWatcherObject {
        private final int index;
        private final Serializer serializer;

        public WrappedDataWatcherObject(int index, Serializer serializer) {
            this.index = index;
            this.serializer = serializer;
        }

        public int getIndex() {
            return index;
        }

        public Serializer getSerializer() {
            return serializer;
        }
    }
}

// Stand-in for ProtocolLib (4.x API): an NBT compound, a map of named values.
package com.comphenix.protocol.wrappers.nbt;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class NbtCompound implements NbtBase<Map<String, Object>> {
    private final String name;
    private final Map<String, Object> values = new LinkedHashMap<>();

    /**
     * ProtocolLib has no such constructor, since NbtCompound there is an interface made through
     * NbtFactory.
     */
    public NbtCompound(String name) {
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Map<String, Object> getValue() {
        return values;
    }

    public boolean containsKey(String key) {
        return values.containsKey(key);
    }

    public Set<String> getKeys() {
        return values.keySet();
    }

    public Object getObject(String key) {
        return values.get(key);
    }

    public NbtCompound getCompound(String key) {
        return (NbtCompound) values.computeIfAbsent(key, NbtCompound::new);
    }

    public NbtCompound put(String key, Object value) {
        values.put(key, value);
        return this;
    }
}

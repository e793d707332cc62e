// Stand-in for WorldEdit (JNBT): CompoundTag, named tags.
package com.sk89q.jnbt;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

public final class CompoundTag extends Tag {
    private final Map<String, Tag> value;

    public CompoundTag(Map<String, Tag> value) {
        this.value = Collections.unmodifiableMap(new LinkedHashMap<>(value));
    }

    @Override
    public Map<String, Tag> getValue() {
        return value;
    }
}

// Stand-in for WorldEdit (JNBT): ListTag, tags of one type.
package com.sk89q.jnbt;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class ListTag extends Tag {
    private final Class<? extends Tag> type;
    private final List<Tag> value;

    public ListTag(Class<? extends Tag> type, List<? extends Tag> value) {
        this.type = type;
        this.value = Collections.unmodifiableList(new ArrayList<Tag>(value));
    }

    public Class<? extends Tag> getType() {
        return type;
    }

    @Override
    public List<Tag> getValue() {
        return value;
    }
}

// Stand-in for WorldEdit (JNBT): LongTag, a long value.
package com.sk89q.jnbt;

public final class LongTag extends Tag {
    private final long value;

    public LongTag(long value) {
        this.value = value;
    }

    @Override
    public Long getValue() {
        return value;
    }
}

// Stand-in for WorldEdit (JNBT): LongArrayTag, a long array.
package com.sk89q.jnbt;

public final class LongArrayTag extends Tag {
    private final long[] value;

    public LongArrayTag(long[] value) {
        this.value = value;
    }

    @Override
    public long[] getValue() {
        return value;
    }
}

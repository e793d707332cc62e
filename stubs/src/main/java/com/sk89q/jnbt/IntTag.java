// Stand-in for WorldEdit (JNBT): IntTag, an int value.
package com.sk89q.jnbt;

public final class IntTag extends Tag {
    private final int value;

    public IntTag(int value) {
        this.value = value;
    }

    @Override
    public Integer getValue() {
        return value;
    }
}

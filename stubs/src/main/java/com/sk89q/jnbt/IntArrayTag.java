// Stand-in for WorldEdit (JNBT): IntArrayTag, an int array.
package com.sk89q.jnbt;

public final class IntArrayTag extends Tag {
    private final int[] value;

    public IntArrayTag(int[] value) {
        this.value = value;
    }

    @Override
    public int[] getValue() {
        return value;
    }
}

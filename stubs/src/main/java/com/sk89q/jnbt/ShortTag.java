// Stand-in for WorldEdit (JNBT): ShortTag, a short value.
package com.sk89q.jnbt;

public final class ShortTag extends Tag {
    private final short value;

    public ShortTag(short value) {
        this.value = value;
    }

    @Override
    public Short getValue() {
        return value;
    }
}

// Stand-in for WorldEdit (JNBT): FloatTag, a float value.
package com.sk89q.jnbt;

public final class FloatTag extends Tag {
    private final float value;

    public FloatTag(float value) {
        this.value = value;
    }

    @Override
    public Float getValue() {
        return value;
    }
}

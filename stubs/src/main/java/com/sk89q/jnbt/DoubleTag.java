// Stand-in for WorldEdit (JNBT): DoubleTag, a double value.
package com.sk89q.jnbt;

public final class DoubleTag extends Tag {
    private final double value;

    public DoubleTag(double value) {
        this.value = value;
    }

    @Override
    public Double getValue() {
        return value;
    }
}

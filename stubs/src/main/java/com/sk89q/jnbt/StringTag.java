// Stand-in for WorldEdit (JNBT): StringTag, a string value.
package com.sk89q.jnbt;

public final class StringTag extends Tag {
    private final String value;

    public StringTag(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}

// Stand-in for WorldEdit (JNBT): ByteTag, a byte value.
package com.sk89q.jnbt;

public final class ByteTag extends Tag {
    private final byte value;

    public ByteTag(byte value) {
        this.value = value;
    }

    @Override
    public Byte getValue() {
        return value;
    }
}

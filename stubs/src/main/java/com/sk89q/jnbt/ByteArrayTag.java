// Stand-in for WorldEdit (JNBT): ByteArrayTag, a byte array.
package com.sk89q.jnbt;

public final class ByteArrayTag extends Tag {
    private final byte[] value;

    public ByteArrayTag(byte[] value) {
        this.value = value;
    }

    @Override
    public byte[] getValue() {
        return value;
    }
}

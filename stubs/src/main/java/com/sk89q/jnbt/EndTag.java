// Stand-in for WorldEdit (JNBT): EndTag, the element type of an empty list.
package com.sk89q.jnbt;

public final class EndTag extends Tag {
    @Override
    public Object getValue() {
        return null;
    }
}

// Stand-in for WorldEdit (JNBT): Tag, one NBT value.
package com.sk89q.jnbt;

import java.io.Serializable;

public abstract class Tag implements Serializable {
    public abstract Object getValue();

    @Override
    public String toString() {
        return getClass().getSimpleName() + "(" + getValue() + ")";
    }
}

// Stand-in for WorldEdit: Mask, a filter on block positions.
package com.sk89q.worldedit.function.mask;

public interface Mask {
    /**
     * The same filter on x-z columns, or null if it has none.
     */
    Mask2D toMask2D();
}

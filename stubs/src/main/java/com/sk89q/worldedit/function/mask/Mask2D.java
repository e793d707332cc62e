// Stand-in for WorldEdit: Mask2D, a filter on x-z columns.
package com.sk89q.worldedit.function.mask;

import com.sk89q.worldedit.BlockVector2D;

public interface Mask2D {
    boolean test(BlockVector2D position);
}

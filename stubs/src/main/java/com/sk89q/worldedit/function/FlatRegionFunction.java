// Stand-in for WorldEdit: FlatRegionFunction, work done on one x-z column.
package com.sk89q.worldedit.function;

import com.sk89q.worldedit.BlockVector2D;

public interface FlatRegionFunction {
    boolean apply(BlockVector2D position);
}

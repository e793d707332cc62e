// Stand-in for WorldEdit: FlatRegion, a region that can be walked as x-z columns.
package com.sk89q.worldedit.regions;

import com.sk89q.worldedit.BlockVector2D;

public interface FlatRegion extends Region {
    Iterable<BlockVector2D> asFlatRegion();
}

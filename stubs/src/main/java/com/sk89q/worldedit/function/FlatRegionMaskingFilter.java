// Stand-in for WorldEdit: FlatRegionMaskingFilter, applies a function only to the columns a mask lets through.
package com.sk89q.worldedit.function;

import com.sk89q.worldedit.BlockVector2D;
import com.sk89q.worldedit.function.mask.Mask2D;

public class FlatRegionMaskingFilter implements FlatRegionFunction {
    private final Mask2D mask;
    private final FlatRegionFunction function;

    public FlatRegionMaskingFilter(Mask2D mask, FlatRegionFunction function) {
        this.mask = mask;
        this.function = function;
    }

    @Override
    public boolean apply(BlockVector2D position) {
        return mask.test(position) && function.apply(position);
    }
}

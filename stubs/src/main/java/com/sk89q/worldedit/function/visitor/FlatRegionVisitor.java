// Stand-in for WorldEdit: FlatRegionVisitor, applies a function to every column of a flat region.
package com.sk89q.worldedit.function.visitor;

import com.sk89q.worldedit.BlockVector2D;
import com.sk89q.worldedit.function.FlatRegionFunction;
import com.sk89q.worldedit.function.operation.Operation;
import com.sk89q.worldedit.regions.FlatRegion;

public class FlatRegionVisitor implements Operation {
    private final FlatRegion flatRegion;
    private final FlatRegionFunction function;

    public FlatRegionVisitor(FlatRegion flatRegion, FlatRegionFunction function) {
        this.flatRegion = flatRegion;
        this.function = function;
    }

    @Override
    public Operation resume() {
        for (BlockVector2D position : flatRegion.asFlatRegion()) {
            // The result is dropped; WorldEdit's visitor counts the columns where the function
            // returns true.
            function.apply(position);
        }
        return null;
    }
}

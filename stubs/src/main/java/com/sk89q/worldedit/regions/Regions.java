// Stand-in for WorldEdit: Regions, region helpers.
package com.sk89q.worldedit.regions;

public final class Regions {
    private Regions() {
    }

    public static FlatRegion asFlatRegion(Region region) {
        if (region instanceof FlatRegion) {
            return (FlatRegion) region;
        }
        throw new IllegalArgumentException("Region is not flat: " + region);
    }
}

// Stand-in for WorldEdit: Pattern, the block a moved region leaves behind.
package com.sk89q.worldedit.function.pattern;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.world.block.BaseBlock;

public interface Pattern {
    BaseBlock apply(BlockVector3 position);
}

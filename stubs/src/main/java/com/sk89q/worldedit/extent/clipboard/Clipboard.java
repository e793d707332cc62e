// Stand-in for WorldEdit: Clipboard, copied blocks with their region and origin.
package com.sk89q.worldedit.extent.clipboard;

import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.block.BaseBlock;
import com.sk89q.worldedit.world.block.BlockState;

public interface Clipboard {
    Region getRegion();

    BlockVector3 getOrigin();

    void setOrigin(BlockVector3 origin);

    BlockState getBlock(BlockVector3 position);

    BaseBlock getFullBlock(BlockVector3 position);

    boolean setBlock(BlockVector3 position, BaseBlock block);
}

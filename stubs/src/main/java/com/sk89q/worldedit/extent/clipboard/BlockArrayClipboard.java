// Stand-in for WorldEdit/FAWE: BlockArrayClipboard, the blocks of a region kept in memory, with an origin.
package com.sk89q.worldedit.extent.clipboard;

import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.extent.clipboard.io.ClipboardFormat;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.math.transform.Transform;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BaseBlock;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockTypes;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

public class BlockArrayClipboard implements Clipboard {
    private final Region region;
    private BlockVector3 origin;
    private final Map<BlockVector3, BaseBlock> blocks = new HashMap<>();

    public BlockArrayClipboard(Region region) {
        this.region = region;
        this.origin = region.getMinimumPoint();
    }

    /**
     * A copy of parent moved so that its region's minimum point lies at offset.
     */
    public BlockArrayClipboard(Clipboard parent, BlockVector3 offset) {
        Region from = parent.getRegion();
        BlockVector3 shift = offset.subtract(from.getMinimumPoint());
        this.region = new CuboidRegion(from.getWorld(), offset, from.getMaximumPoint().add(shift));
        this.origin = parent.getOrigin().add(shift);
        for (BlockVector3 position : from) {
            blocks.put(position.add(shift), parent.getFullBlock(position));
        }
    }

    @Override
    public Region getRegion() {
        return region;
    }

    @Override
    public BlockVector3 getOrigin() {
        return origin;
    }

    @Override
    public void setOrigin(BlockVector3 origin) {
        this.origin = origin;
    }

    @Override
    public BaseBlock getFullBlock(BlockVector3 position) {
        BaseBlock block = blocks.get(position);
        return block != null ? block : BlockTypes.AIR.getDefaultState().toBaseBlock();
    }

    @Override
    public BlockState getBlock(BlockVector3 position) {
        return getFullBlock(position).toImmutableState();
    }

    @Override
    public boolean setBlock(BlockVector3 position, BaseBlock block) {
        if (!region.contains(position)) {
            return false;
        }
        blocks.put(position, block);
        return true;
    }

    public EditSession paste(World world, BlockVector3 to) {
        return paste(world, to, true, true, null);
    }

    /**
     * Writes the blocks to world so that the origin lands on to. No undo history and no transform
     * are modelled.
     */
    public EditSession paste(World world, BlockVector3 to, boolean allowUndo, boolean pasteAir, Transform transform) {
        // This session makes none of the writes below, which go straight to world; FAWE returns
        // the session that did the paste.
        EditSession session = new EditSession(world);
        for (BlockVector3 position : region) {
            BaseBlock block = getFullBlock(position);
            if (pasteAir || !block.getBlockType().equals(BlockTypes.AIR)) {
                world.setBlock(to.add(position.subtract(origin)), block);
            }
        }
        return session;
    }

    public void save(File file, ClipboardFormat format) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            format.write(this, out);
        }
    }
}

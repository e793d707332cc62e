// Stand-in for WorldEdit/FAWE: EditSession, block and biome changes to one world.
package com.sk89q.worldedit;

import com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard;
import com.sk89q.worldedit.function.mask.Mask;
import com.sk89q.worldedit.function.pattern.Pattern;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.biome.BiomeType;
import com.sk89q.worldedit.world.block.BaseBlock;
import com.sk89q.worldedit.world.block.BlockTypes;

/**
 * Every change is written to the world at once; no history or queue is kept.
 */
public class EditSession {
    private final World world;
    private Mask mask;

    public EditSession(World world) {
        this.world = world;
    }

    public World getWorld() {
        return world;
    }

    public Mask getMask() {
        return mask;
    }

    public void setMask(Mask mask) {
        this.mask = mask;
    }

    public boolean setBlock(int x, int y, int z, BaseBlock block) {
        return world.setBlock(BlockVector3.at(x, y, z), block);
    }

    public int setBlocks(Region region, BaseBlock block) {
        int changed = 0;
        for (BlockVector3 position : region) {
            if (world.setBlock(position, block)) {
                changed++;
            }
        }
        return changed;
    }

    public boolean setBiome(BlockVector2D position, BiomeType biome) {
        return world.setBiome(position, biome);
    }

    /**
     * Copies the region's blocks now; the copy does not follow later changes.
     */
    public BlockArrayClipboard lazyCopy(Region region) {
        BlockArrayClipboard clipboard = new BlockArrayClipboard(region);
        for (BlockVector3 position : region) {
            clipboard.setBlock(position, world.getBlock(position).toBaseBlock());
        }
        return clipboard;
    }

    /**
     * Moves the region's blocks distance times dir. The vacated blocks become replacement (air when
     * null); air in the region overwrites the target only when copyAir is set.
     */
    public int moveRegion(Region region, BlockVector3 dir, int distance, boolean copyAir, Pattern replacement) {
        BlockArrayClipboard copy = lazyCopy(region);
        for (BlockVector3 position : region) {
            world.setBlock(position, replacement != null ? replacement.apply(position) : BlockTypes.AIR.getDefaultState().toBaseBlock());
        }
        BlockVector3 to = region.getMinimumPoint().add(BlockVector3.at(dir.getX() * distance, dir.getY() * distance, dir.getZ() * distance));
        copy.paste(world, to, false, copyAir, null);
        return region.getWidth() * region.getHeight() * region.getLength();
    }

    public int fixLighting(Iterable<? extends Vector2D> chunks) {
        return world.fixLighting(chunks);
    }

    public void flushQueue() {
    }
}

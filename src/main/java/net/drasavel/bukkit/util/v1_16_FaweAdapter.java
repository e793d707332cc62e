/*
 * Implements the same FaweAdapter operations against the WorldEdit API built on BlockVector3 and
 * block states, calling EditSession, Region, BlockArrayClipboard and FaweAPI directly. Bukkit
 * positions become BlockVector3 values by their block coordinates, and materials and biomes are
 * converted through BukkitAdapter. Both ItemData setters build their block with toBaseBlock.
 * Schematics are loaded and pasted through FAWE and saved in the Sponge schematic format. The
 * chest helpers scan the clipboard by its width, height and length counted from zero. Only the
 * static logger is shared between calls.
 */
package net.drasavel.bukkit.util;

import com.boydti.fawe.FaweAPI;
import com.sk89q.jnbt.CompoundTag;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.bukkit.BukkitAdapter;
import com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard;
import com.sk89q.worldedit.extent.clipboard.io.BuiltInClipboardFormat;
import com.sk89q.worldedit.function.FlatRegionFunction;
import com.sk89q.worldedit.function.FlatRegionMaskingFilter;
import com.sk89q.worldedit.function.biome.BiomeReplace;
import com.sk89q.worldedit.function.mask.Mask;
import com.sk89q.worldedit.function.mask.Mask2D;
import com.sk89q.worldedit.function.operation.Operations;
import com.sk89q.worldedit.function.visitor.FlatRegionVisitor;
import com.sk89q.worldedit.math.BlockVector3;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.regions.Regions;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.biome.BiomeType;
import com.sk89q.worldedit.world.block.BaseBlock;
import com.sk89q.worldedit.world.block.BlockState;
import com.sk89q.worldedit.world.block.BlockTypes;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Biome;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class v1_16_FaweAdapter extends FaweAdapter {

    private static final Logger log = Logger.getLogger(v1_16_FaweAdapter.class.getName());

    @Override
    public CuboidRegion makeCuboidRegion(World world, Location fistPosition, Location secondPosition) {
        // Each corner is floored to block coordinates with getBlockX/Y/Z, so x = -0.5 becomes -1.
        return new CuboidRegion(world, BlockVector3.at(fistPosition.getBlockX(), fistPosition.getBlockY(), fistPosition.getBlockZ()),
                                BlockVector3.at(secondPosition.getBlockX(), secondPosition.getBlockY(), secondPosition.getBlockZ()));
    }

    @Override
    public void setBlocks(EditSession editSession, CuboidRegion region, ItemData blockType) {
        // Materials that are not blocks are never placed; the warning below is logged instead.
        if(blockType.getType().isBlock()) {
            // Legacy materials are resolved through their numeric id and data, modern ones through
            // their block type.
            editSession.setBlocks(region, toBaseBlock(blockType));
        }
        else {
            log.warning(String.format("%s не является блоком, провести установку невозможно", blockType.toString()));
        }
    }

    @Override
    public void setBlock(EditSession editSession, int x, int y, int z, ItemData blockType) {
        if(blockType.getType().isBlock()) {
            // This is the single-position form, using the same toBaseBlock conversion as the
            // region setter.
            editSession.setBlock(x, y, z, toBaseBlock(blockType));
        }
        else {
            log.warning(String.format("%s не является блоком, провести установку невозможно", blockType.toString()));
        }
    }

    /**
     * For non-legacy materials the ItemData's data value is not used: the block type's default
     * state is placed.
     */
    private static BaseBlock toBaseBlock(ItemData blockType) {
        Material material = blockType.getType();
        if (material.isLegacy()) {
            return new BaseBlock(material.getId(), blockType.getData());
        }
        return BukkitAdapter.asBlockType(material).getDefaultState().toBaseBlock();
    }

    @Override
    public void setBlock(EditSession editSession, int x, int y, int z, BaseBlock blockType) {
        // The given BaseBlock goes to the edit session unchanged.
        editSession.setBlock(x, y, z, blockType);
    }

    @Override
    public void moveRegion(EditSession editSession, CuboidRegion region, Vector movementVector, int distance, boolean copyAir) {
        // The direction is floored to a BlockVector3, and distance and copyAir are passed through.
        // The final argument is null.
        editSession.moveRegion(region, BlockVector3.at(movementVector.getBlockX(), movementVector.getBlockY(), movementVector.getBlockZ()), distance, copyAir,  null);
    }

    @Override
    public void createAndPasteSchematic(EditSession editSession, CuboidRegion schematic, Vector pasteVector, World world) {
        // A lazy copy of the region is taken from the edit session and pasted into the FAWE world
        // looked up by the given world's name.
        editSession.lazyCopy(schematic)
                .paste(FaweAPI.getWorld(world.getName()), BlockVector3.at(pasteVector.getBlockX(), pasteVector.getBlockY(), pasteVector.getBlockZ()));
    }

    @Override
    public void pasteClipboardAsSchematic(BlockArrayClipboard clipboard, World world, Vector pasteVector, boolean pasteAir) {
        log.info("Pasting clipboard at " + pasteVector + " world: " + world.getName());

        // The pasteAir flag is passed to the clipboard's paste along with the floored position.
        clipboard.paste(world, BlockVector3.at(pasteVector.getBlockX(), pasteVector.getBlockY(), pasteVector.getBlockZ()), true, pasteAir, null);
    }

    @Override
    @SneakyThrows
    public BlockArrayClipboard loadFromFile(File schematicFile) {
        try {
            // The clipboard loaded by FaweAPI is wrapped in a new BlockArrayClipboard together
            // with BlockVector3.ZERO.
            return new BlockArrayClipboard(FaweAPI.load(schematicFile), BlockVector3.ZERO);
        } catch (Throwable ex) {
            // The exception is rethrown as is; @SneakyThrows lets checked exceptions escape
            // undeclared.
            throw ex;
        }
    }

    @Override
    @SneakyThrows
    public void saveToFile(BlockArrayClipboard clipboard, File schematicFile) {
        try {
            // The clipboard is always written in the Sponge schematic format, whatever the file's
            // extension.
            clipboard.save(schematicFile, BuiltInClipboardFormat.SPONGE_SCHEMATIC);
        } catch (Throwable ex) {
            throw ex;
        }
    }

    @Override
    public void shiftRegion(Region region, Vector shift) {
        region.shift(BlockVector3.at(shift.getBlockX(), shift.getBlockY(), shift.getBlockZ()));
    }

    @Override
    public void setOrigin(BlockArrayClipboard clipboard, Vector origin) {
        clipboard.setOrigin(BlockVector3.at(origin.getBlockX(), origin.getBlockY(), origin.getBlockZ()));
    }

    @Override
    public Set<Vector2D> getChunks(BlockArrayClipboard clipboard) {
        // Each chunk keeps only X and Z in the project's Vector2D, and the set removes duplicates.
        return clipboard.getRegion().getChunks().stream()
                .map(vector2D -> new Vector2D(vector2D.getX(), vector2D.getZ())).collect(Collectors.toSet());
    }

    @Override
    public void fixLighting(Region region, EditSession editSession) {
        World world = region.getWorld();
        // Lighting is fixed only when the region has a world, for all chunks the region covers.
        if(world != null) {
            world.fixLighting(region.getChunks());
        }
    }

    @Override
    public void setBiome(EditSession editSession, Region region, Biome biome) {
        // BukkitAdapter maps the Bukkit biome to a BiomeType directly, with no registry lookup.
        BiomeType biomeType = BukkitAdapter.adapt(biome);
        Mask mask = editSession.getMask();
        // An edit-session mask becomes a 2D column filter. Without one, every column of the
        // flattened region is changed.
        Mask2D mask2d = mask != null ? mask.toMask2D() : null;
        FlatRegionFunction function = new BiomeReplace(editSession, biomeType);
        if (mask2d != null) {
            function = new FlatRegionMaskingFilter(mask2d, function);
        }
        FlatRegionVisitor visitor = new FlatRegionVisitor(Regions.asFlatRegion(region), function);
        Operations.completeLegacy(visitor);
    }

    @Override
    public void expandRegion(Region region, Vector... expansion) {
        // Each expansion vector is floored to a BlockVector3, and they are passed together as one
        // varargs array.
        region.expand(Arrays.stream(expansion)
                              .map(vector -> BlockVector3.at(vector.getBlockX(), vector.getBlockY(), vector.getBlockZ()))
                              .toArray(BlockVector3[]::new));
    }

    @Override
    public Vector findChestVector(BlockArrayClipboard clipboard) {
        // (0, 0, 0) is returned when no chest is found.
        Vector result = new Vector(0, 0, 0);
        // Counters run from 0 to size minus 1 on each axis, for example width 3 visits x = 0, 1,
        // 2. They are used as positions as they stand.
        for (int width = 0; width < clipboard.getRegion().getWidth(); width++) {
            for (int height = 0; height < clipboard.getRegion().getHeight(); height++) {
                for (int length = 0; length < clipboard.getRegion().getLength(); length++) {
                    BlockState baseBlock = clipboard.getBlock(BlockVector3.at(width, height, length));
                    if (baseBlock.getBlockType().equals(BlockTypes.CHEST)) {
                        result = new Vector(width, height, length);
                        // break ends only the length loop, so scanning resumes at the next height
                        // and a later chest replaces the result.
                        break;
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void findAndFillChest(BlockArrayClipboard clipboard, List<ItemStack> items) {
        for (int width = 0; width < clipboard.getRegion().getWidth(); width++) {
            for (int height = 0; height < clipboard.getRegion().getHeight(); height++) {
                for (int length = 0; length < clipboard.getRegion().getLength(); length++) {
                    BlockVector3 blockVector = BlockVector3.at(width, height, length);
                    BlockState baseBlock = clipboard.getBlock(blockVector);
                    if (baseBlock.getBlockType().equals(BlockTypes.CHEST)) {
                        // A new tag is built from serializeInventory(items) for each chest found.
                        CompoundTag compoundTag = new CompoundTag(serializeInventory(items));

                        // The chest keeps its block state, gets the new NBT attached, and replaces
                        // the block at the same position.
                        clipboard.setBlock(blockVector, baseBlock.toBaseBlock(compoundTag));
                        break;
                    }
                }
            }
        }
    }
}

/*
 * Adapts the abstract FaweAdapter operations to a WorldEdit API that works with
 * com.sk89q.worldedit.Vector and numeric block ids. Bukkit locations and vectors are turned into
 * WorldEdit vectors by their block coordinates. Most WorldEdit and FAWE calls go through the
 * MyObject wrapper by method, field or class name, so they are bound at run time rather than
 * against compiled-in signatures. Schematic work goes through the Schematic class loaded by name,
 * and the chest helpers scan every block of a clipboard's region. Apart from the static logger, no
 * state is kept between calls.
 */
package net.drasavel.bukkit.util;

import com.boydti.fawe.FaweAPI;
import com.sk89q.jnbt.CompoundTag;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.blocks.BaseBlock;
import com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard;
import com.sk89q.worldedit.function.FlatRegionFunction;
import com.sk89q.worldedit.function.FlatRegionMaskingFilter;
import com.sk89q.worldedit.function.biome.BiomeReplace;
import com.sk89q.worldedit.function.mask.Mask;
import com.sk89q.worldedit.function.mask.Mask2D;
import com.sk89q.worldedit.function.operation.Operations;
import com.sk89q.worldedit.function.visitor.FlatRegionVisitor;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.regions.Regions;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.biome.BaseBiome;
import com.sk89q.worldedit.world.biome.Biomes;
import com.sk89q.worldedit.world.registry.BiomeRegistry;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import net.drasavel.core.util.MyObject;

import org.bukkit.Location;
import org.bukkit.block.Biome;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public class v1_12_FaweAdapter extends FaweAdapter {

    private static final Logger log = Logger.getLogger(v1_12_FaweAdapter.class.getName());

    @Override
    public CuboidRegion makeCuboidRegion(World world, Location fistPosition, Location secondPosition) {
        // The CuboidRegion is built through the wrapper from the world and two corners.
        // getBlockX/Y/Z floor each coordinate, so x = 12.9 becomes 12 and x = -0.5 becomes -1.
        com.sk89q.worldedit.regions.CuboidRegion region = (CuboidRegion) MyObject.wrap(com.sk89q.worldedit.regions.CuboidRegion.class).newInstance(world, new com.sk89q.worldedit.Vector(fistPosition.getBlockX(), fistPosition.getBlockY(), fistPosition.getBlockZ()),
                                                                                                                                      new com.sk89q.worldedit.Vector(secondPosition.getBlockX(), secondPosition.getBlockY(), secondPosition.getBlockZ())).getObject();
        return region;
    }

    @Override
    public void setBlocks(EditSession editSession, CuboidRegion region, ItemData blockType) {
        // Materials that are not blocks are never placed: a warning naming the ItemData is logged
        // and the edit session is left as it was.
        if(blockType.getType().isBlock()) {
            // The block id is the material's enum ordinal and the data value comes from the
            // ItemData. setBlocks is looked up on the edit session by name and receives the region
            // and that BaseBlock.
            MyObject.wrap(editSession).invokeMethod("setBlocks", region, new BaseBlock(blockType.getType().ordinal(), blockType.getData()));
        }
        else {
            log.warning(String.format("%s не является блоком, провести установку невозможно", blockType.toString()));
        }
    }

    @Override
    public void setBlock(EditSession editSession, int x, int y, int z, ItemData blockType) {
        if(blockType.getType().isBlock()) {
            // This is the same ordinal-plus-data BaseBlock as the region setter, applied to one x,
            // y, z position through setBlock looked up by name.
            MyObject.wrap(editSession).invokeMethod("setBlock", x, y, z, new BaseBlock(blockType.getType().ordinal(), blockType.getData()));
        }
        else {
            log.warning(String.format("%s не является блоком, провести установку невозможно", blockType.toString()));
        }
    }

    @Override
    public void setBlock(EditSession editSession, int x, int y, int z, com.sk89q.worldedit.world.block.BaseBlock blockType) {
        System.out.println("Не определенно");
    }

    @Override
    public void moveRegion(EditSession editSession, CuboidRegion region, Vector movementVector, int distance, boolean copyAir) {
        // The direction is reduced to block coordinates. Distance and copyAir are passed as given,
        // and the final argument is null.
        MyObject.wrap(editSession).invokeMethod("moveRegion", region, new com.sk89q.worldedit.Vector(movementVector.getBlockX(), movementVector.getBlockY(), movementVector.getBlockZ()), distance, copyAir,  null);
    }

    @Override
    @SneakyThrows
    public void createAndPasteSchematic(EditSession editSession, CuboidRegion schematic, Vector pasteVector, World world) {
        final Class<?> schematicClass;
        try {
            // The Schematic class is resolved by name on every call. If it is absent,
            // ClassNotFoundException reaches the caller through @SneakyThrows.
            schematicClass = Class.forName("com.boydti.fawe.object.schematic.Schematic");
            // A Schematic is constructed around the region and pasted into the edit session at the
            // floored paste position.
            MyObject.wrap(schematicClass).newInstance(schematic).invokeMethod("paste", editSession, new com.sk89q.worldedit.Vector(pasteVector.getBlockX(), pasteVector.getBlockY(), pasteVector.getBlockZ()));
        } catch (Throwable ex) {
            // The exception is rethrown unchanged; @SneakyThrows lets checked exceptions escape
            // without being declared.
            throw ex;
        }
    }

    @Override
    @SneakyThrows
    public void pasteClipboardAsSchematic(BlockArrayClipboard clipboard, World world, Vector pasteVector, boolean pasteAir) {
        final Class<?> schematicClass;
        try {
            log.info("Pasting clipboard at " + pasteVector + " world: " + world.getName());
            schematicClass = Class.forName("com.boydti.fawe.object.schematic.Schematic");
            // Unlike createAndPasteSchematic, the Schematic wraps the clipboard and its paste gets
            // the world itself rather than an edit session.
            MyObject.wrap(schematicClass).newInstance(clipboard).invokeMethod("paste", world, new com.sk89q.worldedit.Vector(pasteVector.getBlockX(), pasteVector.getBlockY(), pasteVector.getBlockZ()));
        } catch (Throwable ex) {
            throw ex;
        }
    }

    @Override
    public BlockArrayClipboard loadFromFile(File schematicFile) {
        try {
            // FaweAPI.load is called by name with the file, then getClipboard is called on its
            // result, and that object is cast to BlockArrayClipboard.
            return (BlockArrayClipboard) MyObject.wrap(FaweAPI.class).invokeMethod("load", schematicFile).invokeMethod("getClipboard").getObject();
        } catch (Throwable ex) {
            throw ex;
        }
    }

    @Override
    @SneakyThrows
    public void saveToFile(BlockArrayClipboard clipboard, File schematicFile) {
        final Class<?> schematicClass;
        final Class<?> formatClass;
        try {
            schematicClass = Class.forName("com.boydti.fawe.object.schematic.Schematic");
            formatClass = Class.forName("com.sk89q.worldedit.extent.clipboard.io.ClipboardFormat");
            // The clipboard format is found through the static findByAlias with the alias
            // "schematic". It is passed with the file to the Schematic's save method.
            MyObject.wrap(schematicClass).newInstance(clipboard).invokeMethod("save", schematicFile,
                                                                               MyObject.wrap(formatClass).invokeMethod("findByAlias", "schematic").getObject());
        } catch (Throwable ex) {
            throw ex;
        }
    }

    @Override
    public void shiftRegion(Region region, Vector shift) {
        // shift is invoked by name on the region with the floored offset, so the region passed in
        // is the one that moves.
        MyObject.wrap(region).invokeMethod("shift", new com.sk89q.worldedit.Vector(shift.getBlockX(), shift.getBlockY(), shift.getBlockZ()));
    }

    @Override
    public void setOrigin(BlockArrayClipboard clipboard, Vector origin) {
        MyObject.wrap(clipboard).invokeMethod("setOrigin", new com.sk89q.worldedit.Vector(origin.getBlockX(), origin.getBlockY(), origin.getBlockZ()));
    }

    @Override
    public Set<Vector2D> getChunks(BlockArrayClipboard clipboard) {
        // getChunks is called by name on the clipboard's region, and its result is cast to a set
        // of WorldEdit chunk coordinates.
        Set<com.sk89q.worldedit.Vector2D> chunks = (Set<com.sk89q.worldedit.Vector2D>) MyObject.wrap(clipboard.getRegion()).invokeMethod("getChunks").getObject();
        // Each chunk keeps only its X and Z in the project's Vector2D. Collecting into a set drops
        // duplicates.
        return chunks.stream().map(vector2D -> new Vector2D(vector2D.getX(), vector2D.getZ())).collect(Collectors.toSet());
    }

    @Override
    public void fixLighting(Region region, EditSession editSession) {
        Set<com.sk89q.worldedit.Vector2D> chunks = (Set<com.sk89q.worldedit.Vector2D>) MyObject.wrap(region).invokeMethod("getChunks").getObject();
        // The chunk set is converted into a list of BlockVector2D values before being passed to
        // the edit session's fixLighting by name.
        MyObject.wrap(editSession).invokeMethod("fixLighting", chunks.stream().map(com.sk89q.worldedit.Vector2D::toBlockVector2D).collect(Collectors.toList()));
    }

    @Override
    public void setBiome(EditSession editSession, Region region, Biome biome) {
        World world = region.getWorld();
        // When the region has no world, the biome is not changed and nothing is reported.
        if(world != null) {
            // The registry is read from the world's field named biomeRegistry through the wrapper,
            // not through a getter.
            BiomeRegistry biomeRegistry = (BiomeRegistry) MyObject.wrap(world).getField("biomeRegistry").getObject();
            // The target biome is matched by the Bukkit enum constant's name, for example
            // Biome.PLAINS gives "PLAINS", against every biome the registry lists.
            BaseBiome target = (BaseBiome) MyObject.wrap(Biomes.class).invokeMethod("findBiomeByName", MyObject.wrap(biomeRegistry).invokeMethod("getBiomes").getObject(), biome.name(), biomeRegistry).getObject();
            Mask mask = editSession.getMask();
            // An edit-session mask is reduced to 2D so it can filter whole columns. Without a mask
            // every column is changed.
            Mask2D mask2d = mask != null ? mask.toMask2D() : null;
            FlatRegionFunction function = (FlatRegionFunction) MyObject.wrap(BiomeReplace.class).newInstance(editSession, target).getObject();
            if (mask2d != null) {
                // With a mask, the biome change is applied only to columns the 2D mask accepts.
                function = new FlatRegionMaskingFilter(mask2d, function);
            }
            FlatRegionVisitor visitor = new FlatRegionVisitor(Regions.asFlatRegion(region), function);
            // The visitor walks every column of the region flattened to 2D, and completeLegacy
            // runs it to completion before returning.
            Operations.completeLegacy(visitor);
        }
    }

    @Override
    public void expandRegion(Region region, Vector... expansion) {
        // Every Bukkit vector is floored into a WorldEdit vector, and the array type matches the
        // varargs expand signature.
        com.sk89q.worldedit.Vector[] faweExpansion = Arrays.stream(expansion).map(vector -> new com.sk89q.worldedit.Vector(vector.getBlockX(), vector.getBlockY(), vector.getBlockZ())).toArray(com.sk89q.worldedit.Vector[]::new);
        MyObject.wrap(region).invokeMethod("expand", faweExpansion);
    }

    @Override
    public Vector findChestVector(BlockArrayClipboard clipboard) {
        // (0, 0, 0) is returned when no chest is found.
        Vector result = new Vector(0, 0, 0);
        MyObject wClipboard = MyObject.wrap(clipboard);
        // The clipboard's region is read from its field named region, and its corners bound the
        // scan.
        com.sk89q.worldedit.Vector min = (com.sk89q.worldedit.Vector) wClipboard.getField("region").invokeMethod("getMinimumPoint").getObject();
        com.sk89q.worldedit.Vector max = (com.sk89q.worldedit.Vector) wClipboard.getField("region").invokeMethod("getMaximumPoint").getObject();

        // The bounds are inclusive on each axis, so min (0, 64, 0) to max (2, 64, 2) visits 9
        // blocks.
        for (int width = min.getBlockX(); width <= max.getBlockX(); width++) {
            for (int height = min.getBlockY(); height <= max.getBlockY(); height++) {
                for (int length = min.getBlockZ(); length <= max.getBlockZ(); length++) {
                    // The block's id field is read as a Short and unboxed for the comparison.
                    short id = (Short) wClipboard.invokeMethod("getBlock", new com.sk89q.worldedit.Vector(width, height, length)).getField("id").getObject();
                    // 54 is the legacy chest block id
                    if (id == 54) {
                        // The loops do not stop at a match, so the chest visited last in x, y, z
                        // order wins, given in the region's own coordinates.
                        result = new Vector(width, height, length);
                    }
                }
            }
        }
        return result;
    }

    @Override
    public void findAndFillChest(BlockArrayClipboard clipboard, List<ItemStack> items) {
        MyObject wClipboard = MyObject.wrap(clipboard);
        com.sk89q.worldedit.Vector min = (com.sk89q.worldedit.Vector) wClipboard.getField("region").invokeMethod("getMinimumPoint").getObject();
        com.sk89q.worldedit.Vector max = (com.sk89q.worldedit.Vector) wClipboard.getField("region").invokeMethod("getMaximumPoint").getObject();
        for (int width = min.getBlockX(); width <= max.getBlockX(); width++) {
            for (int height = min.getBlockY(); height <= max.getBlockY(); height++) {
                for (int length = min.getBlockZ(); length <= max.getBlockZ(); length++) {
                    com.sk89q.worldedit.Vector blockPos = new com.sk89q.worldedit.Vector(width, height, length);
                    BaseBlock block = (BaseBlock) wClipboard.invokeMethod("getBlock", blockPos).getObject();
                    // A chest has its NBT replaced by a CompoundTag built from
                    // serializeInventory(items), and the modified block is written back at the
                    // same position.
                    if(block.getId() == 54) {
                        block.setNbtData(new CompoundTag(serializeInventory(items)));
                        wClipboard.invokeMethod("setBlock", blockPos, block);
                        // break leaves only the z loop, so the scan continues with the next y and
                        // x values.
                        break;
                    }
                }
            }
        }
    }
}

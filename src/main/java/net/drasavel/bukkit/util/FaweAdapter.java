/*
 * Base for version-specific WorldEdit adapters. Subclasses supply region building, block setting,
 * region moving and shifting, schematic loading, saving and pasting, lighting, biome setting and
 * chest handling. This class itself only logs which adapter class is in use and provides a shared
 * serializer that turns an item list into chest-inventory NBT.
 */
package net.drasavel.bukkit.util;

import com.sk89q.jnbt.ByteTag;
import com.sk89q.jnbt.CompoundTag;
import com.sk89q.jnbt.ListTag;
import com.sk89q.jnbt.ShortTag;
import com.sk89q.jnbt.StringTag;
import com.sk89q.jnbt.Tag;
import com.sk89q.worldedit.EditSession;
import com.sk89q.worldedit.extent.clipboard.BlockArrayClipboard;
import com.sk89q.worldedit.regions.CuboidRegion;
import com.sk89q.worldedit.regions.Region;
import com.sk89q.worldedit.world.World;
import com.sk89q.worldedit.world.block.BaseBlock;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import net.drasavel.bukkit.util.nbt.NBTCompoundWrapper;

import org.bukkit.Location;
import org.bukkit.block.Biome;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public abstract class FaweAdapter {

    private static final Logger log = Logger.getLogger(FaweAdapter.class.getName());

    /**
     * Runs for every subclass instance, so the log names the concrete adapter class through
     * getClass rather than FaweAdapter.
     */
    public FaweAdapter() {
        log.info(String.format("Используется адаптер FAWE для мультиверсионного взаимодействия, класс [%s]", getClass().getName()));
    }

    public abstract CuboidRegion makeCuboidRegion(World world, Location pos1, Location pos2);

    public abstract void setBlocks(EditSession editSession, CuboidRegion region, ItemData material);

    public abstract void setBlock(EditSession editSession, int x, int y, int z, ItemData material);

    public abstract void setBlock(EditSession editSession, int x, int y, int z, BaseBlock baseBlock);

    public abstract void moveRegion(EditSession editSession, CuboidRegion region, Vector vector, int distance, boolean copyAir);

    public abstract void createAndPasteSchematic(EditSession session, CuboidRegion region, Vector pos2, World world);

    public abstract void pasteClipboardAsSchematic(BlockArrayClipboard clipboard, World world, Vector to, boolean pasteAir);

    public abstract BlockArrayClipboard loadFromFile(File file);

    public abstract void saveToFile(BlockArrayClipboard clipboard, File file);

    public abstract void shiftRegion(Region region, Vector shiftVector);

    public abstract void setOrigin(BlockArrayClipboard blockArrayClipboard, Vector origin);

    public abstract Set<Vector2D> getChunks(BlockArrayClipboard blockArrayClipboard);

    public abstract void fixLighting(Region region, EditSession session);

    public abstract void setBiome(EditSession session, Region region, Biome biome);

    public abstract void expandRegion(Region region, Vector... vectors);

    public abstract Vector findChestVector(BlockArrayClipboard blockArrayClipboard);

    public abstract void findAndFillChest(BlockArrayClipboard blockArrayClipboard, List<ItemStack> items);

    /**
     * Returns a map with the single key "Items", holding a ListTag of CompoundTag entries, one for
     * each non-null, non-air stack; an empty or all-air list still yields an empty ListTag.
     */
    public Map<String, Tag> serializeInventory(List<ItemStack> items) {
        Map<String, Tag> itemMap = new HashMap<>();
        List<CompoundTag> serialized = new ArrayList<>();
        ItemStack itemStack;
        // The loop index doubles as the slot number, so skipped empty entries leave gaps instead
        // of shifting later items down, for example items at indices 0 and 2 keep slots 0 and 2.
        for (int i = 0; i < items.size(); ++i) {
            itemStack = items.get(i);
            if (!ItemStackUtils.isNullOrAir(itemStack)) {
                NBTCompoundWrapper itemData = NMS.getNBT().getTags(itemStack);
                Map<String, Tag> itemTag = new HashMap<>();
                // The byte cast wraps indices above 127, so index 130 would be stored as slot
                // -126.
                itemTag.put("Slot", new ByteTag((byte) i));
                itemTag.put("id", new StringTag(NMS.getManager().getNamespaceKey(itemStack)));
                // The amount is also narrowed to a byte, which holds a normal stack size such as
                // 64 unchanged.
                itemTag.put("Count", new ByteTag((byte) itemStack.getAmount()));
                itemTag.put("Damage", new ShortTag(itemStack.getDurability()));
                // The "tag" entry is written only when the item carries NBT data, so plain items
                // get just Slot, id, Count and Damage.
                if (!itemData.isEmpty()) {
                    itemTag.put("tag", itemData.asWorldEditTag(itemData.getHandle()));
                }
                serialized.add(new CompoundTag(itemTag));
            }
        }
        itemMap.put("Items", new ListTag(CompoundTag.class, serialized));
        return itemMap;
    }


}

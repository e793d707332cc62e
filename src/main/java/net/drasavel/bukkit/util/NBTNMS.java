/*
 * Declares the version-independent NBT operations: creating compound and list tags, reading and
 * writing an ItemStack's or BlockState's tags, and reading or writing compounds on streams.
 * NMS.getNBT() supplies the implementation that matches the running server version.
 */
package net.drasavel.bukkit.util;

import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.InputStream;
import java.io.OutputStream;

import net.drasavel.bukkit.util.nbt.NBTCompoundWrapper;
import net.drasavel.bukkit.util.nbt.NBTListWrapper;

import org.bukkit.block.BlockState;
import org.bukkit.inventory.ItemStack;

public interface NBTNMS {

    public NBTCompoundWrapper createTag();
    public NBTListWrapper createList();

    public boolean hasTags(ItemStack item);
    public NBTCompoundWrapper getTags(ItemStack item);
    public ItemStack setTag(ItemStack item, NBTCompoundWrapper tag);
    public ItemStack loadItemStack(NBTCompoundWrapper tag);
    public void saveItemStack(ItemStack item, NBTCompoundWrapper tag);

    /**
     * The compressed pair works on plain Input and Output streams, while readTag and writeTag use
     * Data streams.
     */
    public NBTCompoundWrapper readCompressedTag(InputStream in);
    public void writeCompressedTag(NBTCompoundWrapper tag, OutputStream out);
    public NBTCompoundWrapper readTag(DataInputStream in);
    public void writeTag(NBTCompoundWrapper tag, DataOutput out);
    public NBTCompoundWrapper getTags(BlockState blockState);
}

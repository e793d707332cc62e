/*
 * Maps the version-neutral NBT interface onto 1.16 server classes for items, block states and tag
 * streams. Item tags are read from and written to copies made by CraftItemStack.asNMSCopy, so
 * callers get results back as new stacks or wrappers while their own stacks stay as they were.
 * Each wrapper passed in must be backed by a 1.16 compound, since every handle is cast to that
 * type.
 */
package net.drasavel.bukkit.util.nms.v1_16_R1;

import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.InputStream;
import java.io.OutputStream;

import lombok.SneakyThrows;

import net.drasavel.bukkit.util.NBTNMS;
import net.drasavel.bukkit.util.NMS;
import net.drasavel.bukkit.util.nbt.NBTCompoundWrapper;
import net.drasavel.bukkit.util.nbt.NBTListWrapper;
import net.minecraft.server.v1_16_R1.NBTCompressedStreamTools;
import net.minecraft.server.v1_16_R1.NBTTagCompound;
import net.minecraft.server.v1_16_R1.TileEntity;

import org.bukkit.block.BlockState;
import org.bukkit.craftbukkit.v1_16_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_16_R1.block.CraftBlockState;
import org.bukkit.craftbukkit.v1_16_R1.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;

public class v1_16_R1_NBTNMS implements NBTNMS {
    @Override
    public NBTCompoundWrapper createTag() {
        return new v1_16_R1_NBTCompoundWrapper();
    }

    @Override
    public NBTListWrapper createList() {
        return new v1_16_R1_NBTListWrapper();
    }

    @Override
    public boolean hasTags(ItemStack itemStack_) {
        final net.minecraft.server.v1_16_R1.ItemStack itemStack = CraftItemStack.asNMSCopy(itemStack_);
        // A missing tag and an empty tag both count as no tags; unlike getTags, the stack is not
        // passed through fixItem first.
        return itemStack.getTag() != null && !itemStack.getTag().isEmpty();
    }

    @Override
    public NBTCompoundWrapper getTags(ItemStack itemStack_) {
        itemStack_ = NMS.getManager().fixItem(itemStack_);
        final net.minecraft.server.v1_16_R1.ItemStack itemStack = CraftItemStack.asNMSCopy(itemStack_);
        // getOrCreateTag never gives null, so emptiness is the only case to check; any compound it
        // creates is attached only to the copy.
        final NBTTagCompound tagCompound = itemStack.getOrCreateTag();
        // An empty tag yields a fresh wrapper; either way, writes through the result reach the
        // caller's item only after setTag.
        return !tagCompound.isEmpty() ? new v1_16_R1_NBTCompoundWrapper(tagCompound) : new v1_16_R1_NBTCompoundWrapper();
    }

    @Override
    public ItemStack setTag(ItemStack itemStack_, NBTCompoundWrapper tag) {
        final net.minecraft.server.v1_16_R1.ItemStack itemStack = CraftItemStack.asNMSCopy(itemStack_);
        // The compound is attached as is and the result copied back, so the caller must use the
        // returned stack.
        itemStack.setTag((NBTTagCompound) tag.getHandle());
        return CraftItemStack.asBukkitCopy(itemStack);
    }

    @Override
    public ItemStack loadItemStack(NBTCompoundWrapper tag) {
        // The compound is the only input; the Bukkit stack returned is a copy of the server stack
        // built from it.
        return CraftItemStack.asBukkitCopy(net.minecraft.server.v1_16_R1.ItemStack.a((NBTTagCompound) tag.getHandle()));
    }

    @Override
    public void saveItemStack(ItemStack itemStack, NBTCompoundWrapper tag) {
        // The caller's compound receives the saved data; nothing is returned.
        CraftItemStack.asNMSCopy(itemStack).save((NBTTagCompound) tag.getHandle());
    }

    @Override
    @SneakyThrows
    public NBTCompoundWrapper readCompressedTag(InputStream inputStream_) {
        // Any IOException from the stream passes out unchecked because of @SneakyThrows.
        final NBTTagCompound tagCompound = NBTCompressedStreamTools.a(inputStream_);
        return new v1_16_R1_NBTCompoundWrapper(tagCompound);
    }

    @Override
    @SneakyThrows
    public void writeCompressedTag(NBTCompoundWrapper nbtCompound_, OutputStream outputStream_) {
        NBTCompressedStreamTools.a((NBTTagCompound) nbtCompound_.getHandle(), outputStream_);
    }

    @Override
    @SneakyThrows
    public NBTCompoundWrapper readTag(final DataInputStream inputStream_) {
        final NBTTagCompound tagCompound = NBTCompressedStreamTools.a(inputStream_);
        return new v1_16_R1_NBTCompoundWrapper(tagCompound);
    }

    @Override
    @SneakyThrows
    public void writeTag(final NBTCompoundWrapper nbtCompound_, final DataOutput outputStream_) {
        NBTCompressedStreamTools.a((NBTTagCompound) nbtCompound_.getHandle(), outputStream_);
    }

    @Override
    public NBTCompoundWrapper getTags(final BlockState blockState_) {
        final CraftBlockState state = (CraftBlockState) blockState_;
        // The tile entity is read from the world handle at the state's position, so the data
        // reflects that block when called; both casts require CraftBukkit types.
        final TileEntity tileEntity = ((CraftWorld) state.getWorld()).getHandle().getTileEntity(state.getPosition());
        if (tileEntity != null) {
            final NBTTagCompound tag = tileEntity.b();
            // A null or empty compound gives a new empty wrapper; only a block with no tile entity
            // returns null.
            return tag != null && !tag.isEmpty() ? new v1_16_R1_NBTCompoundWrapper(tag) : new v1_16_R1_NBTCompoundWrapper();
        }
        return null;
    }
}

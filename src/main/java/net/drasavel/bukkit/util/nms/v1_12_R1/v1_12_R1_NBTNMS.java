/*
 * Bridges the plugin's version-neutral NBT interface to the 1.12 server classes. Items and block
 * states are turned into server objects, their tag compounds are read or replaced, and the results
 * come back inside v1_12_R1_NBTCompoundWrapper or as new Bukkit stacks. Item methods work on
 * copies made by CraftItemStack.asNMSCopy, so a passed-in Bukkit ItemStack is left as it was, and
 * setTag hands back a new stack instead. Each handle taken from a wrapper is cast to the 1.12
 * NBTTagCompound, so wrappers of any other type throw ClassCastException.
 */
package net.drasavel.bukkit.util.nms.v1_12_R1;

import java.io.DataInputStream;
import java.io.DataOutput;
import java.io.InputStream;
import java.io.OutputStream;

import lombok.SneakyThrows;

import net.drasavel.bukkit.util.NBTNMS;
import net.drasavel.bukkit.util.NMS;
import net.drasavel.bukkit.util.nbt.NBTCompoundWrapper;
import net.drasavel.bukkit.util.nbt.NBTListWrapper;
import net.minecraft.server.v1_12_R1.NBTCompressedStreamTools;
import net.minecraft.server.v1_12_R1.NBTTagCompound;
import net.minecraft.server.v1_12_R1.TileEntity;

import org.bukkit.block.BlockState;
import org.bukkit.craftbukkit.v1_12_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_12_R1.block.CraftBlockState;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;

public class v1_12_R1_NBTNMS implements NBTNMS {
    @Override
    public NBTCompoundWrapper createTag() {
        return new v1_12_R1_NBTCompoundWrapper();
    }

    @Override
    public NBTListWrapper createList() {
        return new v1_12_R1_NBTListWrapper();
    }

    @Override
    public boolean hasTags(ItemStack itemStack_) {
        // The stack is replaced by whatever fixItem returns before it is copied, so the check
        // looks at the fixed stack.
        itemStack_ = NMS.getManager().fixItem(itemStack_);
        final net.minecraft.server.v1_12_R1.ItemStack itemStack = CraftItemStack.asNMSCopy(itemStack_);
        final NBTTagCompound tagCompound = itemStack.getTag();
        // A missing tag and a tag whose d() returns 0 both give false; the null test comes first
        // so d() is never called on null.
        return tagCompound != null && tagCompound.d() != 0;
    }

    @Override
    public NBTCompoundWrapper getTags(ItemStack itemStack_) {
        itemStack_ = NMS.getManager().fixItem(itemStack_);
        final net.minecraft.server.v1_12_R1.ItemStack itemStack = CraftItemStack.asNMSCopy(itemStack_);
        final NBTTagCompound tagCompound = itemStack.getTag();
        // Never returns null: a stack without a tag gets a new empty wrapper, while a present tag
        // is wrapped directly, so edits through that wrapper reach the copy's compound, not the
        // caller's stack.
        return tagCompound != null ? new v1_12_R1_NBTCompoundWrapper(tagCompound) : new v1_12_R1_NBTCompoundWrapper();
    }

    @Override
    public ItemStack setTag(ItemStack itemStack_, NBTCompoundWrapper tag) {
        final net.minecraft.server.v1_12_R1.ItemStack itemStack = CraftItemStack.asNMSCopy(itemStack_);
        // The wrapper's compound is attached as is and asBukkitCopy copies the result, so the
        // updated item exists only in the returned stack.
        itemStack.setTag((NBTTagCompound) tag.getHandle());
        return CraftItemStack.asBukkitCopy(itemStack);
    }

    @Override
    public ItemStack loadItemStack(NBTCompoundWrapper tag) {
        return CraftItemStack.asBukkitCopy(new net.minecraft.server.v1_12_R1.ItemStack((NBTTagCompound) tag.getHandle()));
    }

    @Override
    public void saveItemStack(ItemStack itemStack, NBTCompoundWrapper tag) {
        // The caller's compound is the output and receives the saved data; nothing is returned.
        CraftItemStack.asNMSCopy(itemStack).save((NBTTagCompound) tag.getHandle());
    }

    @Override
    @SneakyThrows
    public NBTCompoundWrapper readCompressedTag(InputStream inputStream_) {
        // @SneakyThrows lets any IOException from the stream escape unchecked, so callers are not
        // forced to catch it but can still receive it.
        final NBTTagCompound tagCompound = NBTCompressedStreamTools.a(inputStream_);
        return new v1_12_R1_NBTCompoundWrapper(tagCompound);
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
        return new v1_12_R1_NBTCompoundWrapper(tagCompound);
    }

    @Override
    @SneakyThrows
    public void writeTag(final NBTCompoundWrapper nbtCompound_, final DataOutput outputStream_) {
        NBTCompressedStreamTools.a((NBTTagCompound) nbtCompound_.getHandle(), outputStream_);
    }

    @Override
    public NBTCompoundWrapper getTags(final BlockState blockState_) {
        // The cast means only CraftBlockState instances are accepted; any other BlockState throws
        // ClassCastException.
        final CraftBlockState state = (CraftBlockState) blockState_;
        // The tile entity is looked up in the world at the state's coordinates, so the data comes
        // from whatever is at that position when this is called.
        final TileEntity tileEntity = ((CraftWorld) state.getWorld()).getTileEntityAt(state.getX(), state.getY(), state.getZ());
        if (tileEntity != null) {
            final NBTTagCompound tag = tileEntity.d();
            return tag != null ? new v1_12_R1_NBTCompoundWrapper(tag) : new v1_12_R1_NBTCompoundWrapper();
        }
        // Null, not an empty wrapper, marks a block without a tile entity, so callers must check
        // for it.
        return null;
    }
}

package net.drasavel.bukkit.service.server.anticrash;

import com.comphenix.protocol.wrappers.nbt.NbtBase;
import com.comphenix.protocol.wrappers.nbt.NbtCompound;

import net.minecraft.server.v1_16_R1.NBTBase;
import net.minecraft.server.v1_16_R1.NBTNumber;
import net.minecraft.server.v1_16_R1.NBTTagCompound;
import net.minecraft.server.v1_16_R1.NBTTagString;

import org.bukkit.craftbukkit.v1_16_R1.inventory.CraftItemStack;
import org.bukkit.inventory.ItemStack;

/**
 * Reads an item's tag as a ProtocolLib NBT compound: compounds stay compounds, strings and numbers
 * become their values, other tags are kept as they are. It is a copy, so edits do not reach the
 * item.
 */
public final class MiniNbtFactory {

    /**
     * The item's tag, or null when the item has none.
     */
    public static NbtBase<?> fromItemTag(ItemStack item) {
        NBTTagCompound tag = CraftItemStack.asNMSCopy(item).getTag();
        return tag == null ? null : toCompound("tag", tag);
    }

    private static NbtCompound toCompound(String name, NBTTagCompound tag) {
        NbtCompound compound = new NbtCompound(name);
        for (String key : tag.getKeys()) {
            NBTBase value = tag.get(key);
            if (value instanceof NBTTagCompound) {
                compound.put(key, toCompound(key, (NBTTagCompound) value));
            } else if (value instanceof NBTTagString) {
                compound.put(key, value.asString());
            } else if (value instanceof NBTNumber) {
                compound.put(key, ((NBTNumber) value).asNumber());
            } else {
                compound.put(key, value);
            }
        }
        return compound;
    }

    private MiniNbtFactory() {
    }
}

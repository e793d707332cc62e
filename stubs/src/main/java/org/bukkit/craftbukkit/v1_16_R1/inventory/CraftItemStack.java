// Stand-in for CraftBukkit 1.16.1 (host server): CraftItemStack, copies between Bukkit item stacks and server-internal ones (meta as NBT).
package org.bukkit.craftbukkit.v1_16_R1.inventory;

import net.minecraft.server.v1_16_R1.Item;
import net.minecraft.server.v1_16_R1.NBTTagCompound;

import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_16_R1.util.CraftMagicNumbers;
import org.bukkit.inventory.ItemStack;

public final class CraftItemStack extends ItemStack {
    private CraftItemStack(Material type, int amount) {
        setType(type);
        setAmount(amount);
    }

    public static net.minecraft.server.v1_16_R1.ItemStack asNMSCopy(ItemStack original) {
        if (original == null || original.getType().isAir() || original.getAmount() <= 0) {
            return net.minecraft.server.v1_16_R1.ItemStack.b;
        }
        Item item = CraftMagicNumbers.getItem(original.getType());
        if (item == null) {
            return net.minecraft.server.v1_16_R1.ItemStack.b;
        }
        net.minecraft.server.v1_16_R1.ItemStack stack = new net.minecraft.server.v1_16_R1.ItemStack(item,
                original.getAmount());
        if (original.hasItemMeta()) {
            NBTTagCompound tag = new NBTTagCompound();
            ((CraftMetaItem) original.getItemMeta()).applyToItem(tag);
            stack.setTag(tag.isEmpty() ? null : tag);
        }
        return stack;
    }

    public static ItemStack asBukkitCopy(net.minecraft.server.v1_16_R1.ItemStack original) {
        return copy(original, new ItemStack(Material.AIR));
    }

    public static CraftItemStack asCraftMirror(net.minecraft.server.v1_16_R1.ItemStack original) {
        // Copies type, amount and meta into a new stack, so later changes to either stack are not
        // seen in the other; CraftBukkit's mirror wraps the server stack itself and writes through
        // to it.
        return (CraftItemStack) copy(original, new CraftItemStack(Material.AIR, 0));
    }

    public static CraftItemStack asCraftCopy(ItemStack original) {
        CraftItemStack copy = new CraftItemStack(original.getType(), original.getAmount());
        if (original.hasItemMeta()) {
            copy.setItemMeta(original.getItemMeta());
        }
        return copy;
    }

    private static ItemStack copy(net.minecraft.server.v1_16_R1.ItemStack original, ItemStack target) {
        if (original == null || original.isEmpty()) {
            return target;
        }
        Material type = CraftMagicNumbers.getMaterial(original.getItem());
        target.setType(type == null ? Material.AIR : type);
        target.setAmount(original.getCount());
        if (type != null && original.getTag() != null && !original.getTag().isEmpty()) {
            CraftMetaItem meta = (CraftMetaItem) CraftItemFactory.instance().getItemMeta(type);
            if (meta != null) {
                meta.readTag(original.getTag());
                target.setItemMeta(meta);
            }
        }
        return target;
    }
}

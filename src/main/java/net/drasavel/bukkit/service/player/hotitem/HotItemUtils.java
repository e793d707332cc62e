/*
 * Treats an ItemStack as a hot item when it is non-null and has "mainitem" metadata.
 */
package net.drasavel.bukkit.service.player.hotitem;

import net.drasavel.bukkit.util.ItemStackUtils;

import org.bukkit.inventory.ItemStack;

public class HotItemUtils {
    public static boolean isHotItem(ItemStack itemStack){
        return itemStack != null && ItemStackUtils.hasMetadata(itemStack, "mainitem");
    }
}

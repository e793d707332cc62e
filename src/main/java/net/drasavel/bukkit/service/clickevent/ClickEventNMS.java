/*
 * Version-specific hook that reports whether two item stacks carry the same skull owner.
 */
package net.drasavel.bukkit.service.clickevent;

import net.drasavel.bukkit.api.VersionDependent;

import org.bukkit.inventory.ItemStack;

@VersionDependent
public interface ClickEventNMS {
    boolean equalsSkullOwner(ItemStack first, ItemStack second);
}

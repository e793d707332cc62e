/*
 * Version-specific hook that tells whether two item stacks carry the same skull owner.
 */
package net.drasavel.bukkit.service.events.clickevent;

import net.drasavel.bukkit.api.VersionDependent;

import org.bukkit.inventory.ItemStack;

@VersionDependent
public interface ClickEventNMS {
	
	boolean equalsSkullOwner(ItemStack item1, ItemStack item2);
	
}

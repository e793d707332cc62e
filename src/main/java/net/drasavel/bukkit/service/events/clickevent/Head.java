/*
 * Contract for a collectable head: its skin name, a GUI description per language, its item form
 * and an action run for a session.
 */
package net.drasavel.bukkit.service.events.clickevent;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.core.api.Lang;

import org.bukkit.inventory.ItemStack;

public interface Head {

    String getSkinName();
	
	String getDescInGui(Lang lang);
	
	void activate(Session session);

    ItemStack getHead();
}

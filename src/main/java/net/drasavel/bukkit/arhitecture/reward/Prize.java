/*
 * Base contract for a reward: it can name itself in a language, produce an icon, and be granted to
 * a player.
 */
package net.drasavel.bukkit.arhitecture.reward;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.core.api.Lang;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public abstract class Prize
{
	public abstract String getName(Lang lang);
	
	public abstract void give(Player player);
	
	@Deprecated
	public abstract ItemStack getIcon(Session session);
	
	public abstract ItemStack getIcon(Lang lang);
}

/*
 * Prize backed by one item stack that is both the reward and its icon, with its display name taken
 * from the locale service. getItem, both getIcon variants and give work on clones, so the stored
 * stack stays as built.
 */
package net.drasavel.bukkit.arhitecture.reward;

import java.util.Collections;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.messaging.locale.LocaleService;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.core.api.Lang;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ItemPrize extends Prize
{
	
	private final ItemStack item;
	
	public ItemPrize(ItemStack stack)
	{
		item = stack;
	}
	
	@Override
	public String getName(Lang lang)
	{
		return LocaleService.getInstance().getName(item, lang);
	}
	
	public ItemStack getItem()
	{
		return item.clone();
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public ItemStack getIcon(Session session)
	{
		ItemStack result = item.clone();
		ItemStackUtils.setText(result, getName(session.getLang()));
		return result;
	}
	
	@Override
	public ItemStack getIcon(Lang lang)
	{
		// Unlike the session variant, this returns the stack without setting localized text on it.
		return item.clone();
	}
	
	@Override
	public void give(Player player)
	{
		PlayerUtils.giveItems(player, Collections.singletonList(item.clone()));
	}
	
	@Override
	public String toString()
	{
		return "ItemPrize{" + "item=" + item + '}';
	}
}

/*
 * Content that hands a fixed list of item stacks to an online player, preparing the stacks once in
 * the constructor from markers in its key. Keys containing "collection" or "hidetag" store
 * tag-stripped stacks, and keys containing "custom" also get metadata tags. Its name is a
 * translated message or one formatted line per stack.
 */
package net.drasavel.bukkit.service.gamesystems.content.defaultcontents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.Nullable;

import net.drasavel.bukkit.api.content.Content;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.messaging.locale.LocaleService;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

import org.bukkit.inventory.ItemStack;

public class ItemsContent implements Content
{
	
	private final LocaleService localeService;
	private final String key;
	private List<ItemStack> items = new ArrayList<>();
	private final String nameKey;
	
	public ItemsContent(String key, List<ItemStack> items, @Nullable String nameKey, LocaleService localeService)
	{
		this.key = key;
		if (key.contains("collection") || key.contains("hidetag"))
		{
			// The stripped stacks go into the field's own new list, so the caller's list object is
			// not stored; otherwise the field is that same list.
			items.forEach(itemStack -> this.items.add(ItemStackUtils.removeItemTags(itemStack)));
		}
		else
		{
			this.items = items;
		}
		
		this.nameKey = nameKey;
		this.localeService = localeService;
		
		// Metadata goes on the stored items, one tag per marker in the key. A key may hold
		// several, so "custom-melt-speed" gets both custom-melt and custom-speed.
		if (key.contains("custom"))
		{
			// Rebinding the parameter makes the tagging loops below act on the stored stacks,
			// which are the stripped ones when stripping ran.
			items = this.items;
			if (key.contains("melt"))
			{
				items.forEach(item -> ItemStackUtils.setMetadata(item, "custom-melt"));
			}
			if (key.contains("archaeolog"))
			{
				items.forEach(item -> ItemStackUtils.setMetadata(item, "custom-archaeolog"));
			}
			if (key.contains("flint"))
			{
				items.forEach(item -> ItemStackUtils.setMetadata(item, "custom-flint"));
			}
			if (key.contains("freeze"))
			{
				items.forEach(item -> ItemStackUtils.setMetadata(item, "custom-freeze"));
			}
			if (key.contains("speed"))
			{
				items.forEach(item -> ItemStackUtils.setMetadata(item, "custom-speed"));
			}
			if (key.contains("spawn-monster"))
			{
				items.forEach(item -> ItemStackUtils.setMetadata(item, "custom-spawn-monster"));
			}
		}
	}
	
	public ItemsContent(String key, ItemStack item, @Nullable String nameKey, LocaleService localeService)
	{
		this(key, Collections.singletonList(item), nameKey, localeService);
	}
	
	@Override
	public void give(int playerId)
	{
		Session session = Session.getSession(playerId);
		if (session == null)
		{
			// Without a session there is no player to receive items, so giving fails with an
			// exception.
			throw new UnsupportedOperationException("player id = " + playerId + " content = " + getName(Lang.RU));
		}
		// The stored list itself is passed, not copies.
		PlayerUtils.giveItems(session.getPlayer(), items);
	}
	
	@Override
	public String getName(Lang lang)
	{
		if (nameKey != null)
		{
			return Message.getTranslation(nameKey, lang).split("\n")[0];
		}
		else
		{
			return items.stream()
						.map(item ->
						{
							String itemName = localeService.getName(item, lang);
							// Each stack becomes one line from the format message, built from the
							// first line of its locale name and its amount, so two stacks give two
							// lines.
							String mess = Message.getTranslation("content.items.format",
									lang,
									"{name}",
									itemName.split("\n")[0],
									"{count}",
									String.valueOf(item.getAmount()));
							return mess;
						})
						.collect(Collectors.joining("\n"));
		}
	}
	
	@Override
	public String getKey()
	{
		return key;
	}
	
	public List<ItemStack> getItems()
	{
		return items;
	}
}

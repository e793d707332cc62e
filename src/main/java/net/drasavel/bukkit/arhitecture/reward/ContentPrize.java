/*
 * Prize that grants a named content entry. It keeps a template icon and a content key, and it
 * looks the content up by key each time it labels an icon or grants the prize. When the lookup
 * yields nothing, the label falls back to a not-found text. Icons are clones of the template, so
 * relabelling never touches the stored stack.
 */
package net.drasavel.bukkit.arhitecture.reward;

import net.drasavel.bukkit.api.content.Content;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.cases.CaseService;
import net.drasavel.bukkit.service.gamesystems.content.DefaultContentService;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.core.api.Lang;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ContentPrize extends Prize
{
	
	private final ItemStack icon;
	private final String contentName;
	
	public ContentPrize(ItemStack icon, String contentName)
	{
		this.icon = icon;
		this.contentName = contentName;
	}
	
	@Override
	public String getName(Lang lang)
	{
		// Name lookup goes through the case service's content service, while give uses the default
		// content service.
		Content content = CaseService.getInstance().getContentService().getContent(contentName);
		return content == null ? "Content not found: " + contentName : content.getName(lang);
	}
	
	public String getContentName()
	{
		return contentName;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public ItemStack getIcon(Session session)
	{
		ItemStack stack = icon.clone();
		ItemStackUtils.setText(stack, getName(session.getLang()));
		return stack;
	}
	
	@Override
	public ItemStack getIcon(Lang lang)
	{
		ItemStack stack = icon.clone();
		ItemStackUtils.setText(stack, getName(lang));
		return stack;
	}
	
	@Override
	public void give(Player player)
	{
		Content content = DefaultContentService.getInstance().getContent(contentName);
		if (content == null)
		{
			// An unknown key means nothing is granted and nothing is logged.
			return;
		}
		content.give(Session.getSession(player).getId());
	}
	
	@Override
	public String toString()
	{
		return "ContentPrize{" + "icon=" + icon + ", contentName='" + contentName + '\'' + '}';
	}
	
	/**
	 * Returns the stored template itself, unlabelled and not cloned.
	 */
	public ItemStack getIcon()
	{
		return icon;
	}
	
}

/*
 * Static factory that builds prizes, either directly from arguments or by parsing a prize string.
 */
package net.drasavel.bukkit.arhitecture.reward;

import java.util.logging.Logger;

import org.bukkit.inventory.ItemStack;

public class PrizeController
{
	
	private static final Logger log = Logger.getLogger(PrizeController.class.getName());
	
	private PrizeController()
	{
	}
	
	public static Prize initPrize(ItemStack icon, String content)
	{
		return new ContentPrize(icon, content);
	}
	
	public static Prize initPrize(ItemStack itemStack)
	{
		return new ItemPrize(itemStack);
	}
	
	public static Prize getPrize(ItemStack icon, String prizeString)
	{
		// The marker is matched anywhere and every occurrence is stripped, so "content:vip"
		// becomes key "vip"; any other string is logged and yields null.
		if (prizeString.contains("content:"))
		{
			return new ContentPrize(icon, prizeString.replace("content:", ""));
		}
		log.warning("Не получается определить тип приза " + prizeString);
		return null;
	}
}

/*
 * Builds a six-row shop menu whose key names a Shop in GoldShopService. Each of that shop's
 * contents becomes a GuiItemShop that shares the shop's server list.
 */
package net.drasavel.bukkit.service.marketing.goldshop;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.core.api.Message;

public class IndividualGuiMenuShop extends IndividualGuiMenu {

	public IndividualGuiMenuShop(String key, Session session) {
		super(key, session, 6, Message.getTranslation("trader_gui", session.getLang()));
		Shop shop = GoldShopService.getInstance().getShop(key);
		// An unknown key gives a menu with no shop items instead of an error.
		if(shop != null)
			shop.getContents().forEach(contents -> addItem(new GuiItemShop(this, contents, shop.getAvailableServers())));
	}


}

/*
 * A menu entry for one target server that completes a deferred gold-shop purchase on that server.
 * A click reads the BuyableContents that GuiItemShop stored under the "buyable_item" session
 * metadata and hands it the session and this server. It then sends the player a confirmation
 * naming the item and the server, and closes the inventory.
 */
package net.drasavel.bukkit.service.marketing.goldshop;

import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.core.api.BukkitServer;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class GuiItemServer extends GuiItem {
	private final BukkitServer type;
	public GuiItemServer(IndividualGuiMenu individualGuiMenu, int pos, ItemStack item, BukkitServer type) {
		super(individualGuiMenu, pos, item);
		this.type = type;
		// The button's text template gets this server's display name in place of {server_name}.
		setText("gold_shop_server_selector", "{server_name}", type.getDisplayName());
	}
	@Override
	public void click(InventoryClickEvent event) {
		BuyableContents contents = (BuyableContents) getSession().getMetadata("buyable_item");
		contents.giveContentsForServer(getSession(), type);
		getSession().sendTranslation("успешная_отложенная_покупка", "{name}", contents.getContent().getName(getSession().getLang()),
				"{server_name}", type.getDisplayName());
		getPlayer().closeInventory();
	}
}

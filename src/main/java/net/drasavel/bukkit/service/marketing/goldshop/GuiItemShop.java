/*
 * A shop button for one BuyableContents, placed and labelled from that entry's own position,
 * display item, name and gold price. When the shop lists no servers, a click grants the contents
 * at once. Otherwise the click saves the server list, the contents and the current menu key in
 * session metadata and opens the "choose_server" menu. IndividualGuiMenuServerSelector and
 * GuiItemServer read those values back.
 */
package net.drasavel.bukkit.service.marketing.goldshop;

import java.util.Collection;

import net.drasavel.bukkit.service.gamesystems.coins.CoinsUtils;
import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.core.api.BukkitServer;

import org.bukkit.event.inventory.InventoryClickEvent;

public class GuiItemShop extends GuiItem {
	private final BuyableContents contents;
	private final Collection<BukkitServer> bukkitServers;

	public GuiItemShop(IndividualGuiMenu individualGuiMenu, BuyableContents contents, Collection<BukkitServer> bukkitServers) {
		super(individualGuiMenu);
		this.bukkitServers = bukkitServers;
		setPos(contents.getPosX(), contents.getPosY());
		setItem(contents.getDisplayItem());
		setText(contents.getDescriptionName(), "{items}", contents.getContent().getName(getSession().getLang()),
				"{price}", CoinsUtils.display(getSession().getLang(), contents.getPrice(), true, "gold"));
		this.contents = contents;
	}

	@Override
	public void click(InventoryClickEvent event) {
		// A null or empty server list leaves nothing to choose, so the grant happens here and
		// receives this menu's key.
		if(bukkitServers == null || bukkitServers.isEmpty()){
			contents.giveContents(getSession(), getGuiMenu().getKey());
		} else {
			getSession().setMetadata("choose_server", bukkitServers);
			getSession().setMetadata("buyable_item", contents);
			// The selector's back button reads this key to return the player to this shop menu.
			getSession().setMetadata("previously_gui", getGuiMenu().getKey());
			guiService.openGui(getSession(), "choose_server");
		}
	}

}

/*
 * Holds one gold shop's setup: the contents it sells, the GUI key that opens it, and the servers a
 * purchase may be sent to. ShopCommand compares keyGui with the player's argument, and the shop
 * menus read the contents and the server list.
 */
package net.drasavel.bukkit.service.marketing.goldshop;

import java.util.List;

import net.drasavel.core.api.BukkitServer;

class Shop {
	private List<BuyableContents> contents;
	private String keyGui;
	/**
	 * When this list is null or empty, GuiItemShop grants purchases directly without asking for a
	 * server.
	 */
	private List<BukkitServer> availableServers;

	public Shop(List<BuyableContents> contents, String keyGui, List<BukkitServer> availableServers) {
		this.contents = contents;
		this.keyGui = keyGui;
		this.availableServers = availableServers;
	}

	public List<BuyableContents> getContents() {
		return contents;
	}

	public void setContents(List<BuyableContents> contents) {
		this.contents = contents;
	}

	public String getKeyGui() {
		return keyGui;
	}

	public void setKeyGui(String keyGui) {
		this.keyGui = keyGui;
	}

	public List<BukkitServer> getAvailableServers() {
		return availableServers;
	}

	public void setAvailableServers(List<BukkitServer> availableServers) {
		this.availableServers = availableServers;
	}
}

/*
 * Plain holder for one shop: its purchasable entries, its GUI key (the category name) and the
 * servers a purchase may be delivered to, where GuiItemShop treats null or an empty list as this
 * server.
 */
package net.drasavel.bukkit.service.goldshop;

import java.util.List;

import net.drasavel.core.api.BukkitServer;

class Shop {

    private List<BuyableContents> contents;
    private String keyGui;
    private List<BukkitServer> availableServers;

    /**
     * The lists are stored as references, so the contents list built in afterConfigReload is the
     * same list the menus iterate over.
     */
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

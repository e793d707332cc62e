/*
 * Shop GUI button for one BuyableContents, placed at its posX/posY with its display item and a
 * translated text filled with the content name and the price formatted as gold. A click either
 * buys on this server, or, when the shop lists target servers, stores the purchase state in the
 * session and opens the server selector.
 */
package net.drasavel.bukkit.service.goldshop;

import java.util.Collection;

import net.drasavel.bukkit.service.coins.CoinsUtils;
import net.drasavel.bukkit.service.gui.GuiItem;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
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
        setText(contents.getDescriptionName(),
                "{items}", contents.getContent().getName(getSession().getLang()),
                "{price}", CoinsUtils.display(getSession().getLang(), contents.getPrice(),
                        true, "gold"));
        this.contents = contents;
    }

    @Override
    public void click(InventoryClickEvent event) {
        // Null and an empty list both mean delivery on this server; the menu key is passed so that
        // cancelling reopens this menu.
        if (bukkitServers == null || bukkitServers.isEmpty()) {
            // Если сервера не определены то даём на сервере.
            contents.giveContents(getSession(), getGuiMenu().getKey());
        } else {
            // These three keys are read by IndividualGuiMenuServerSelector and GuiItemServer, and
            // removed in giveContentsForServer.
            getSession().setMetadata("choose_server", bukkitServers);
            getSession().setMetadata("buyable_item", contents);
            getSession().setMetadata("previously_gui", getGuiMenu().getKey());

            guiService.openGui(getSession(), "choose_server");
        }
    }
}

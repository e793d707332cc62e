/*
 * One button of the server selector that finishes a purchase to be delivered on another server. A
 * click reads the BuyableContents that GuiItemShop stored under "buyable_item" and runs
 * giveContentsForServer for this button's server. It then sends the deferred-purchase message and
 * closes the inventory.
 */
package net.drasavel.bukkit.service.goldshop;

import net.drasavel.bukkit.service.gui.GuiItem;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.core.api.BukkitServer;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class GuiItemServer extends GuiItem {

    private final BukkitServer type;

    public GuiItemServer(IndividualGuiMenu individualGuiMenu, int pos, ItemStack item, BukkitServer type) {
        super(individualGuiMenu, pos, item);
        this.type = type;
        setText("gold_shop_server_selector", "{server_name}", type.getDisplayName());
    }

    @Override
    public void click(InventoryClickEvent event) {
        // Relies on GuiItemShop having set "buyable_item" before opening the selector.
        BuyableContents contents = (BuyableContents) getSession().getMetadata("buyable_item");
        contents.giveContentsForServer(getSession(), type);
        getSession().sendTranslation("успешная_отложенная_покупка", "{name}"
                , contents.getContent().getName(getSession().getLang()), "{server_name}", type.getDisplayName());
        getPlayer().closeInventory();
    }
}

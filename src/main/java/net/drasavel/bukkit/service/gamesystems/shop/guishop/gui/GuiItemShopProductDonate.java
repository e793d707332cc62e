/*
 * A tile in the donate shop menu, built on the gui package rather than guisystem, so its click
 * receives a plain InventoryClickEvent. Its label shows the real price, the base product's buy
 * price as the old price, the new price, and whether payment is in gold or tokens. A click buys
 * one unit, or ten with shift. Gold-priced offers go through the donate purchase with the offer
 * itself, and the others through the ordinary product purchase.
 */
package net.drasavel.bukkit.service.gamesystems.shop.guishop.gui;

import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gamesystems.shop.ShopDonateProduct;
import net.drasavel.bukkit.service.gamesystems.shop.ShopService;
import net.drasavel.core.api.Message;

import org.bukkit.event.inventory.InventoryClickEvent;

public class GuiItemShopProductDonate extends GuiItem {
    private final ShopDonateProduct shopProduct;
    private final ShopService shopService = ShopService.getInstance();

    public GuiItemShopProductDonate(IndividualGuiMenu individualGuiMenu, int x, int y, ShopDonateProduct shopProduct) {
        super(individualGuiMenu, x, y, shopProduct.getProduct().getIcon().clone());
        setText(Message.getTranslation("shop.предмет_donate"
                , getSession().getLang()
                , "{name}", shopProduct.getProduct().getTitle()
                , "{buy}", String.valueOf(shopProduct.getRealPrice())
                , "{oldBuy}", String.valueOf(shopProduct.getProduct().getPriceBuy())
                , "{newBuy}", String.valueOf(shopProduct.getNewPrice())
                , "{isGoldBuy}", shopProduct.isGoldBuy() ?
                        Message.getTranslation("золото", getSession().getLang()) :
                        Message.getTranslation("токены", getSession().getLang())));

        this.shopProduct = shopProduct;
    }



    @Override
    public void click(InventoryClickEvent event) {
        int amount = 1;
        // Only shift changes the quantity, so right clicks also buy one rather than sell.
        if(event.isShiftClick()) amount = 10;
        if (shopProduct.isGoldBuy())
            shopProduct.tryBuyDonateProduct(getSession(), shopProduct,amount);
        else
            shopProduct.getProduct().tryBuy(getSession(),amount);
    }

}

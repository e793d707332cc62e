/*
 * Adds a donate-shop tile. Its label shows the real price, the product's original buy price, the
 * new price and a currency word: gold when `isGoldBuy` is set, tokens otherwise. A click buys one
 * unit, or ten on a shift-click. Gold-priced products are bought through `tryBuyDonateProduct`,
 * and the rest through the wrapped product's ordinary `tryBuy`.
 */
package net.drasavel.bukkit.service.shop.guishop.gui;

import net.drasavel.bukkit.service.gui.GuiItem;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.shop.ShopDonateProduct;
import net.drasavel.bukkit.service.shop.ShopService;
import net.drasavel.core.api.Message;

import org.bukkit.event.inventory.InventoryClickEvent;

public class GuiItemShopProductDonate extends GuiItem {

    private final ShopService shopService = ShopService.getInstance();
    private final ShopDonateProduct shopProduct;

    public GuiItemShopProductDonate(IndividualGuiMenu individualGuiMenu, int x, int y, ShopDonateProduct shopProduct) {
        super(individualGuiMenu, x, y, shopProduct.getProduct().getIcon().clone());
        setText(Message.getTranslation("shop.предмет_donate", getSession().getLang(),
                "{name}", shopProduct.getProduct().getTitle(),
                "{buy}", String.valueOf(shopProduct.getRealPrice()),
                "{oldBuy}", String.valueOf(shopProduct.getProduct().getPriceBuy()),
                "{newBuy}", String.valueOf(shopProduct.getNewPrice()),
                "{isGoldBuy}", shopProduct.isGoldBuy() ?
                        Message.getTranslation("золото", getSession().getLang()) :
                        Message.getTranslation("токены", getSession().getLang())));
        this.shopProduct = shopProduct;
    }

    @Override
    public void click(InventoryClickEvent event) {
        int amount = 1;
        // Any shift-click, left or right, raises the quantity to 10.
        if (event.isShiftClick()) {
            amount = 10;
        }

        // Only gold-priced donate products use the donate purchase path. Others are bought like a
        // normal shop product.
        if (shopProduct.isGoldBuy()) {
            shopProduct.tryBuyDonateProduct(getSession(), shopProduct, amount);
        } else {
            shopProduct.getProduct().tryBuy(getSession(), amount);
        }
    }

}

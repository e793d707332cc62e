/*
 * A fixed-quantity tile in the amount menu. The quantity becomes the icon's stack size and is
 * multiplied into the listed buy and sell totals. A left click buys and any other click sells,
 * using the stack size read back from the item's icon.
 */
package net.drasavel.bukkit.service.gamesystems.shop.guishop.gui;

import net.drasavel.bukkit.service.gamesystems.guisystem.IndividualGui;
import net.drasavel.bukkit.service.gamesystems.guisystem.GuiClickEvent;
import net.drasavel.bukkit.service.gamesystems.guisystem.item.IndividualGuiItem;
import net.drasavel.bukkit.service.gamesystems.shop.ShopProduct;
import net.drasavel.bukkit.service.gamesystems.shop.ShopProductItem;
import net.drasavel.bukkit.service.gamesystems.shop.ShopService;
import net.drasavel.core.api.Message;

public class GuiItemShopProductSelectAmount extends IndividualGuiItem {
    private final ShopProductItem shopProduct;
    private final ShopService shopService = ShopService.getInstance();

    public GuiItemShopProductSelectAmount(IndividualGui guiMenu, int x, int y, ShopProduct shopProduct, int amount) {
        super(guiMenu, x, y, shopProduct.getIcon().clone());
        double multiplier = shopService.getMultiplier(getSession());
        setText(Message.getTranslation("shop.предмет_select_amount"
                , guiMenu.getSession().getLang()
                , "{name}", shopProduct.getTitle()
                , "{buy}", String.valueOf(shopProduct.getPriceBuy() * amount)
                , "{sell}", String.valueOf((int) (shopProduct.getPriceSell() * multiplier * amount))
                , "{multiplier}", String.valueOf(multiplier)));
        // The cast requires a ShopProductItem, so any other ShopProduct type makes construction
        // throw a ClassCastException.
        this.shopProduct = (ShopProductItem) shopProduct;
        setAmount(amount);
    }

    @Override
    public void click(GuiClickEvent event) {
        if (event.getInventoryClickEvent().isLeftClick()) {
            // The quantity is taken from the displayed icon's stack size rather than from a field.
            shopProduct.tryBuy(getSession(), getGuiItem().getIcon().getAmount());
        } else {
            shopProduct.trySell(getSession(), getGuiItem().getIcon().getAmount());
        }
    }
}

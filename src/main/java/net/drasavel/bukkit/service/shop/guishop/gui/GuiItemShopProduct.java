/*
 * Adds a product tile for the paged shop. Its label shows the buy price and the sell price scaled
 * by the session's multiplier. A click is passed, with its event, to the product's own `click`,
 * which decides what happens.
 */
package net.drasavel.bukkit.service.shop.guishop.gui;

import net.drasavel.bukkit.service.gui.GuiItem;
import net.drasavel.bukkit.service.gui.GuiMenu;
import net.drasavel.bukkit.service.gui.IndividualGuiPage;
import net.drasavel.bukkit.service.shop.ShopProduct;
import net.drasavel.bukkit.service.shop.ShopService;
import net.drasavel.core.api.Message;

import org.bukkit.event.inventory.InventoryClickEvent;

public class GuiItemShopProduct extends GuiItem {

    private final ShopService shopService = ShopService.getInstance();
    private final ShopProduct shopProduct;

    public GuiItemShopProduct(GuiMenu guiMenu, int x, int y, ShopProduct shopProduct) {
        super(guiMenu, x, y, shopProduct.getIcon().clone());
        // The multiplier is per session. The shown sell price is truncated, so priceSell 15 × 1.5
        // = 22.5 appears as 22.
        double multiplier = shopService.getMultiplier(getSession());
        // `guiMenu` must be an `IndividualGuiPage`, because the label's language is read from its
        // session.
        setText(Message.getTranslation("shop.предмет", ((IndividualGuiPage) guiMenu).getSession().getLang(),
                "{name}", shopProduct.getTitle(),
                "{buy}", String.valueOf(shopProduct.getPriceBuy()),
                "{sell}", String.valueOf((int) (shopProduct.getPriceSell()*multiplier)),
                "{multiplier}", String.valueOf(multiplier)));
        this.shopProduct = shopProduct;
    }

    @Override
    public void click(InventoryClickEvent event) {
        shopProduct.click(getSession(), event);
    }

}

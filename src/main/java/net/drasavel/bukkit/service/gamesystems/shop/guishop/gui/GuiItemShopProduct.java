/*
 * A product tile in the paged shop menu. Its label shows the name, the buy price, the sell price
 * adjusted by the session's multiplier, and the multiplier itself. Clicks are passed unchanged to
 * the product's own click handling, along with the session.
 */
package net.drasavel.bukkit.service.gamesystems.shop.guishop.gui;

import net.drasavel.bukkit.service.gamesystems.guisystem.IndividualGui;
import net.drasavel.bukkit.service.gamesystems.guisystem.GuiClickEvent;
import net.drasavel.bukkit.service.gamesystems.guisystem.item.IndividualGuiItem;
import net.drasavel.bukkit.service.gamesystems.shop.ShopProduct;
import net.drasavel.bukkit.service.gamesystems.shop.ShopService;
import net.drasavel.core.api.Message;

public class GuiItemShopProduct extends IndividualGuiItem {
    private final ShopProduct shopProduct;
    private final ShopService shopService = ShopService.getInstance();

    public GuiItemShopProduct(IndividualGui guiMenu, int x, int y, ShopProduct shopProduct) {
        // The product's icon is cloned, so the tile holds its own ItemStack rather than the
        // product's.
        super(guiMenu, x, y, shopProduct.getIcon().clone());
        double multiplier = shopService.getMultiplier(getSession());
        setText(Message.getTranslation("shop.предмет"
                ,  guiMenu.getSession().getLang()
                , "{name}", shopProduct.getTitle()
                , "{buy}", String.valueOf(shopProduct.getPriceBuy())
                , "{sell}", String.valueOf((int)(shopProduct.getPriceSell() * multiplier))
                , "{multiplier}", String.valueOf(multiplier)));
        this.shopProduct = shopProduct;
    }

    @Override
    public void click(GuiClickEvent event) {
        shopProduct.click(getSession(),event);
    }

}

/*
 * Adds a product tile for a fixed quantity, with the quantity also used as the stack size. The
 * label shows the buy total as priceBuy × amount. The sell total is priceSell × multiplier ×
 * amount, truncated once on the whole. A left click buys and any other click sells the quantity
 * read back from the stack.
 */
package net.drasavel.bukkit.service.shop.guishop.gui;

import net.drasavel.bukkit.service.gui.GuiItem;
import net.drasavel.bukkit.service.gui.GuiMenu;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.shop.ShopProduct;
import net.drasavel.bukkit.service.shop.ShopProductItem;
import net.drasavel.bukkit.service.shop.ShopService;
import net.drasavel.core.api.Message;

import org.bukkit.event.inventory.InventoryClickEvent;

public class GuiItemShopProductSelectAmount extends GuiItem {

    private final ShopService shopService = ShopService.getInstance();
    private final ShopProductItem shopProduct;

    public GuiItemShopProductSelectAmount(GuiMenu guiMenu, int x, int y, ShopProduct shopProduct, int amount) {
        super(guiMenu, x, y, shopProduct.getIcon().clone());
        double multiplier = shopService.getMultiplier(getSession());
        setText(Message.getTranslation("shop.предмет_select_amount", ((IndividualGuiMenu) guiMenu).getSession().getLang(),
                "{name}", shopProduct.getTitle(),
                "{buy}", String.valueOf(shopProduct.getPriceBuy()*amount),
                "{sell}", String.valueOf((int) (shopProduct.getPriceSell()*multiplier*amount)),
                "{multiplier}", String.valueOf(multiplier)));
        // Only `ShopProductItem` products fit here; any other `ShopProduct` fails this cast with
        // `ClassCastException`.
        this.shopProduct = (ShopProductItem) shopProduct;
        setAmount(amount);
    }

    @Override
    public void click(InventoryClickEvent event) {
        if (event.isLeftClick()) {
            // The quantity comes from the item's stack size, so it relies on `setAmount` in the
            // constructor having set that count.
            shopProduct.tryBuy(getSession(), getItem().getAmount());
        } else {
            shopProduct.trySell(getSession(), getItem().getAmount());
        }
    }

}

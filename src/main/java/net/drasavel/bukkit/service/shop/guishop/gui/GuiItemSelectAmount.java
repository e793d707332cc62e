/*
 * Adds a product button whose quantity comes from the session's "chat_select_amount" metadata, or
 * 1 when none is set. Its label shows the buy and sell totals for that quantity, and the stack
 * size shows the quantity. A shift-click stores the product under "product_select_amount", asks
 * for an amount in chat and closes the inventory. Otherwise, a left click buys and any other click
 * sells the current quantity.
 */
package net.drasavel.bukkit.service.shop.guishop.gui;

import net.drasavel.bukkit.service.gui.GuiItem;
import net.drasavel.bukkit.service.gui.GuiMenu;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.shop.ShopProduct;
import net.drasavel.bukkit.service.shop.ShopService;
import net.drasavel.core.api.Message;

import org.bukkit.event.inventory.InventoryClickEvent;

public class GuiItemSelectAmount extends GuiItem{

    private final ShopProduct shopProduct;
    private final ShopService shopService = ShopService.getInstance();
    private final int customAmount;
    public GuiItemSelectAmount(GuiMenu guiMenu, int x, int y, ShopProduct shopProduct) {
        super(guiMenu, x, y, shopProduct.getIcon().clone());
        if (getSession().hasMetadata("chat_select_amount")) {
            customAmount = getSession().getMetadata("chat_select_amount", Integer.class);
        } else {
            customAmount = 1;
        }
        // The sell price is scaled and truncated per unit before being multiplied. For example,
        // priceSell 10 × multiplier 0.75 gives 7, and 7 × 3 = 21 for a quantity of 3.
        double multiplier = shopService.getMultiplier(getSession());
        setText(Message.getTranslation("shop.предмет_select_amount_chat", ((IndividualGuiMenu) guiMenu).getSession().getLang(),
                "{name}", shopProduct.getTitle(),
                "{buy}", String.valueOf(shopProduct.getPriceBuy()*customAmount),
                "{sell}", String.valueOf((int) (shopProduct.getPriceSell()*multiplier)*customAmount),
                "{multiplier}", String.valueOf(multiplier),
                "{amount}", String.valueOf(customAmount)));
        // The stack count shows the selected quantity on the icon.
        setAmount(customAmount);
        this.shopProduct = shopProduct;
    }

    @Override
    public void click(InventoryClickEvent event) {
        // Shift-click is checked first because a shift-left-click also counts as a left click and
        // would otherwise buy.
        if (event.isShiftClick()) {
            getSession().setMetadata("product_select_amount", shopProduct);
            getSession().sendTranslation("shop.chat.select_amount.enter_amount");
            getSession().getPlayer().closeInventory();
            return;
        }

        if (event.isLeftClick()) {
            shopProduct.tryBuy(getSession(), customAmount);
        } else {
            shopProduct.trySell(getSession(), customAmount);
        }
    }
}

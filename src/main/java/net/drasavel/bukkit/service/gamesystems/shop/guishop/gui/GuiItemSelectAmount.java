/*
 * The central tile of the amount menu, showing totals for a quantity the player typed in chat. A
 * shift-click stores the product under product_select_amount, asks the player for an amount and
 * closes the inventory. A left click buys the quantity, and any other click sells it.
 */
package net.drasavel.bukkit.service.gamesystems.shop.guishop.gui;

import net.drasavel.bukkit.service.gamesystems.guisystem.IndividualGui;
import net.drasavel.bukkit.service.gamesystems.guisystem.GuiClickEvent;
import net.drasavel.bukkit.service.gamesystems.guisystem.item.IndividualGuiItem;
import net.drasavel.bukkit.service.gamesystems.shop.ShopProduct;
import net.drasavel.bukkit.service.gamesystems.shop.ShopService;
import net.drasavel.core.api.Message;

public class GuiItemSelectAmount extends IndividualGuiItem {
    private final ShopProduct shopProduct;
    private final ShopService shopService = ShopService.getInstance();

    /**
     * This holds the chat quantity, read from the chat_select_amount metadata, or 1 when none is
     * stored. It is fixed at construction, so a newer chat value only appears once the tile is
     * built again.
     */
    private final int customAmount;

    public GuiItemSelectAmount(IndividualGui guiMenu, int x, int y, ShopProduct shopProduct) {
        super(guiMenu, x, y, shopProduct.getIcon().clone());

        if (getSession().hasMetadata("chat_select_amount")) {
            customAmount = getSession().getMetadata("chat_select_amount", Integer.class);
        } else {
            customAmount = 1;
        }
        double multiplier = shopService.getMultiplier(getSession());
        // The sell price is multiplied and truncated per unit before it is scaled by the amount.
        // For example, sell 7 with multiplier 1.5 and amount 3 gives (int)10.5 = 10, and then 30.
        // The buy price is not multiplied.
        setText(Message.getTranslation("shop.предмет_select_amount_chat"
                ,  guiMenu.getSession().getLang()
                , "{name}", shopProduct.getTitle()
                , "{buy}", String.valueOf(shopProduct.getPriceBuy() * customAmount)
                , "{sell}", String.valueOf((int)(shopProduct.getPriceSell() * multiplier) * customAmount)
                , "{multiplier}", String.valueOf(multiplier)
                , "{amount}", String.valueOf(customAmount)));

        // The icon's stack size mirrors the quantity.
        setAmount(customAmount);
        this.shopProduct = shopProduct;
    }

    @Override
    public void click(GuiClickEvent event) {
        // Shift is tested first because a shift-left click also counts as a left click, and would
        // otherwise buy.
        if (event.getInventoryClickEvent().isShiftClick()) {
            getSession().setMetadata("product_select_amount", shopProduct);
            getSession().sendTranslation("shop.chat.select_amount.enter_amount");
            getSession().getPlayer().closeInventory();
        } else if (event.getInventoryClickEvent().isLeftClick()) {
            shopProduct.tryBuy(getSession(), customAmount);
        } else {
            // Any click that is neither a shift-click nor a left click, such as a right click,
            // sells.
            shopProduct.trySell(getSession(), customAmount);
        }
    }
}

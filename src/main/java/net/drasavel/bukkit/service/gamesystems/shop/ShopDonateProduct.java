/*
 * Wraps a shop product with donate-shop settings: whether it is a gold purchase and a separate new
 * price, both read from config, with defaults written on first load. The price actually charged is
 * chosen once, at construction, and purchases take it in the "gold" currency.
 */
package net.drasavel.bukkit.service.gamesystems.shop;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.coins.CoinsUtils;
import net.drasavel.bukkit.service.gamesystems.coins.DefaultCoinsService;
import net.drasavel.bukkit.util.TimeUtils;

import org.bukkit.Sound;

public class ShopDonateProduct {

    private final ShopProduct product;
    private final int realPrice;
    private final int newPrice;
    private final boolean isGoldBuy;

    public ShopDonateProduct(String key, BukkitConfig config, String path) {
        // An entry without an icon key becomes an item product, and one with an icon becomes a
        // content product; both read from "products.<key>." whatever the path argument is.
        if (!config.contains(Constants.PRODUCTS + Constants.DOT + key + Constants.DOT + Constants.ICON)) {
            this.product = new ShopProductItem(key, config, Constants.PRODUCTS + Constants.DOT + key + Constants.DOT);
        } else { // из Контента айтем
            this.product = new ShopProductContent(key, config, Constants.PRODUCTS + Constants.DOT + key + Constants.DOT);
        }

        config.setIfNotExist(path + Constants.DonateShop.IS_GOLD_BUY, true);
        this.isGoldBuy = config.getBoolean(path + Constants.DonateShop.IS_GOLD_BUY);

        config.setIfNotExist(path + Constants.DonateShop.NEW_PRICE, 100);
        this.newPrice = config.getInt(path + Constants.DonateShop.NEW_PRICE);
        // On weekends the new price applies, otherwise the product's buy price: new-price 100 and
        // price-buy 250 charge 100 on a weekend and 250 otherwise, until the object is rebuilt.
        if (TimeUtils.isWeekend()) {
            this.realPrice = this.newPrice;
        } else {
            this.realPrice = this.getProduct().getPriceBuy();
        }
    }

    public void tryBuyDonateProduct(Session session, ShopDonateProduct shopProduct, int amount) {
        // Uses the passed product's real price times amount, so real price 100 and amount 3 try to
        // take 300 gold.
        boolean buyed = CoinsUtils.tryTake(shopProduct.getRealPrice() * amount, session, "gold",
                DefaultCoinsService.getInstance());
        if (buyed) {
            shopProduct.getProduct().give(session, amount);
        } else {
            session.getPlayer().playSound(session.getPlayer().getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
        }
    }

    public ShopProduct getProduct() {
        return product;
    }

    public int getRealPrice() {
        return realPrice;
    }

    public int getNewPrice() {
        return newPrice;
    }

    public boolean isGoldBuy() {
        return isGoldBuy;
    }
}

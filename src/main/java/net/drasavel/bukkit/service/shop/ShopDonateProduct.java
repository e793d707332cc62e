/*
 * Wraps a regular shop product and charges for it in gold coins, with a separate price that
 * replaces the buy price on weekends. The wrapped product is built from "products.<key>." using
 * the same icon test as ShopService. The gold flag and the new price live under the donate path.
 * Missing values are written as defaults.
 */
package net.drasavel.bukkit.service.shop;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.coins.CoinsUtils;
import net.drasavel.bukkit.service.coins.DefaultCoinsService;
import net.drasavel.bukkit.util.TimeUtils;

import org.bukkit.Sound;

public class ShopDonateProduct {

    private ShopProduct product;
    private final int realPrice;
    private final int newPrice;
    private final boolean isGoldBuy;

    public ShopDonateProduct(String key, BukkitConfig config, String path) {
        if (!config.contains("products."+key+".icon")) {
            product = new ShopProductItem(key, config, "products." + key + ".");
        } else {
            product = new ShopProductContent(key, config, "products." + key + ".");
        }

        config.setIfNotExist(path + "is-gold-buy", true);
        isGoldBuy = config.getBoolean(path + "is-gold-buy");

        config.setIfNotExist(path + "new-price", 100);
        newPrice = config.getInt(path + "new-price");

        // Decided once, in the constructor, so the weekend state stays fixed until ShopService
        // rebuilds its donate products. For example, new-price 100 and price-buy 250 give 100 on
        // weekends and 250 otherwise.
        if (TimeUtils.isWeekend()) {
            realPrice = newPrice;
        } else {
            realPrice = getProduct().getPriceBuy();
        }
    }

    public void tryBuyDonateProduct(Session session, ShopDonateProduct shopProduct, int amount) {
        // Uses the price and product of the passed object, not this instance's.
        boolean buyed = CoinsUtils.tryTake(shopProduct.getRealPrice() * amount, session, "gold", DefaultCoinsService.getInstance());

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

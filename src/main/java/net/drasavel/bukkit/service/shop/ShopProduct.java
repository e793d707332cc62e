/*
 * Base for shop entries. It holds the key, the config path, the title and the buy and sell prices,
 * and leaves icon, click handling, buying, selling and giving to subclasses. An entry is built
 * either from a config section, with defaults written first, or from raw strings. save writes the
 * three shared fields back under the same path.
 */
package net.drasavel.bukkit.service.shop;

import static net.drasavel.bukkit.service.shop.Constants.PRICE_BUY;
import static net.drasavel.bukkit.service.shop.Constants.PRICE_SELL;
import static net.drasavel.bukkit.service.shop.Constants.PRODUCT;
import static net.drasavel.bukkit.service.shop.Constants.TITLE;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.Session;

import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * @see ShopProductContent
 * @see ShopProductItem
 */
public abstract class ShopProduct {

    protected final String path;
    private final String key;

    private String title;
    private int priceBuy;

    /**
     * Protected so ShopProductItem can lower it in place. Its getter is overridden there, so
     * direct reads of this field see the unscaled base value.
     */
    protected int priceSell;

    protected ShopProduct(String key, BukkitConfig config, String path) {
        this.path = path;
        this.key = key;

        config.setIfNotExist(path + PRICE_BUY, 100);
        priceBuy = config.getInt(path + PRICE_BUY);

        config.setIfNotExist(path + PRICE_SELL, 100);
        priceSell = config.getInt(path + PRICE_SELL);

        config.setIfNotExist(path + TITLE, "lang:blockshop.stone");
        title = config.getString(path + TITLE);
    }

    /**
     * Prices go through Integer.parseInt, so non-numeric text throws NumberFormatException. The
     * path follows the "products.<key>." layout that ShopService loads from.
     */
    protected ShopProduct(String key, String priceBuy, String priceSell, String title) {
        this.path = "products." + key + ".";
        this.key = key;
        this.priceBuy = Integer.parseInt(priceBuy);
        this.priceSell = Integer.parseInt(priceSell);
        this.title = title;
    }

    /**
     * Writes the product entry to the config immediately, unlike prices and title, which reach the
     * config only through save.
     */
    public void setProduct(BukkitConfig config, String keyOrItemStack) {
        config.set(path + PRODUCT, keyOrItemStack);
    }

    public abstract ItemStack getIcon();

    public abstract void click(Session session, InventoryClickEvent event);

    public void save(BukkitConfig config) {
        config.set(path + PRICE_BUY, priceBuy);
        config.set(path + PRICE_SELL, priceSell);
        config.set(path + TITLE, title);
    }

    public abstract void tryBuy(Session session, int amount);

    public abstract void trySell(Session session, int amount);

    @Override
    public String toString() {
        // Uses the raw priceSell field rather than getPriceSell, so an item product's multiplier
        // does not show here.
        return "ShopProduct{" +
                "path='" + path + '\'' +
                ", key='" + key + '\'' +
                ", title='" + title + '\'' +
                ", priceBuy=" + priceBuy +
                ", priceSell=" + priceSell +
                '}';
    }

    public abstract void give(Session session, int amount);

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPriceBuy() {
        return priceBuy;
    }

    public void setPriceBuy(int priceBuy) {
        this.priceBuy = priceBuy;
    }

    public int getPriceSell() {
        return priceSell;
    }

    public void setPriceSell(int priceSell) {
        this.priceSell = priceSell;
    }
}

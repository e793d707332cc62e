/*
 * Abstract base of a shop entry: it keeps the key, a config path prefix ending in a dot, a title
 * and buy and sell prices, and leaves icon, click handling, buying, selling and delivery to
 * subclasses. Values come either from a config, where missing ones are first written with
 * defaults, or from plain strings. save writes the current values back under the same prefix.
 */
package net.drasavel.bukkit.service.gamesystems.shop;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.guisystem.GuiClickEvent;

import org.bukkit.inventory.ItemStack;

public abstract class ShopProduct {

    protected final String path;
    private final String key;
    private String title;
    private int priceBuy;
    /**
     * Protected so subclasses can read and rescale the raw sell price directly.
     */
    protected int priceSell;

    // Конструктор инициализируется из конфиг файла
    protected ShopProduct(String key, BukkitConfig config, String path) {
        this.path = path;
        this.key = key;

        // setIfNotExist before each read stores the default of 100 (or the default title) for new
        // entries, so the following get does not read an absent key.
        config.setIfNotExist(path + Constants.PRICE_BUY, 100);
        this.priceBuy = config.getInt(path + Constants.PRICE_BUY);

        config.setIfNotExist(path + Constants.PRICE_SELL, 100);
        this.priceSell = config.getInt(path + Constants.PRICE_SELL);

        config.setIfNotExist(path + Constants.TITLE, "lang:blockshop.stone");
        this.title = config.getString(path + Constants.TITLE);
    }

    // Конструктор из строковых значений
    protected ShopProduct(String key, String priceBuy, String priceSell, String title) {
        // Rebuilds the same "products.<key>." prefix the config constructor would receive, so save
        // writes to the usual place; a non-numeric price string throws NumberFormatException.
        this.path = Constants.PRODUCTS + Constants.DOT + key + Constants.DOT;
        this.key = key;
        this.priceBuy = Integer.parseInt(priceBuy);
        this.priceSell = Integer.parseInt(priceSell);
        this.title = title;
    }

    public void setProduct(BukkitConfig config, String keyOrItemStack) {
        // Writes only the config entry; subclasses also update their in-memory product.
        config.set(path + Constants.PRODUCT, keyOrItemStack);
    }

    public void save(BukkitConfig config) {
        config.set(path + Constants.PRICE_BUY, priceBuy);
        config.set(path + Constants.PRICE_SELL, priceSell);
        config.set(path + Constants.TITLE, title);
    }

    public abstract ItemStack getIcon();

    public abstract void click(Session session, GuiClickEvent event);

    public abstract void tryBuy(Session session, int amount);

    public abstract void trySell(Session session, int amount);

    @Override
    public String toString() {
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

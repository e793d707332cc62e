/*
 * Builds one shop category from a config section: a display name (default "blocks"), an icon item
 * (default stone) and the products it lists. Product entries are resolved by key from the shop
 * service's product map. One key that fails to load is logged and skipped, and the rest still
 * load.
 */
package net.drasavel.bukkit.service.gamesystems.shop.guishop;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.service.gamesystems.shop.ShopProduct;
import net.drasavel.bukkit.service.gamesystems.shop.ShopService;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class CategoryShop {

    private static final Logger log = Logger.getLogger(CategoryShop.class.getName());

    private final String categoryName;
    private final ItemStack categoryItem;
    private final List<ShopProduct> products = new ArrayList<>();

    /**
     * The path must already end with a separator, because keys are appended to it directly, e.g.
     * "categories.tools." + "name".
     */
    public CategoryShop(BukkitConfig config, String path) {
        categoryName = config.getOrSet(path + "name", "blocks");

        // The stone default is stored before the read so that getItemStack finds a value even for
        // a new category.
        config.setIfNotExist(path + "item", new ItemStack(Material.STONE));
        categoryItem = config.getItemStack(path + "item");

        // Only the key names under "products" are used. Each one is looked up in ShopService's
        // product map, so the category holds the same product objects the shop service owns.
        for (String key : config.getKeys(path + "products")) {
            try {
                ShopProduct product = ShopService.getInstance().getProducts().get(key);

                products.add(product);
            } catch (Exception e) {
                log.warning("Ошибка при загрузке продукта для GuiShop '" + path + key + "'.");
                e.printStackTrace();
            }
        }
    }

    public String getCategoryName() {
        return categoryName;
    }

    public ItemStack getCategoryItem() {
        return categoryItem;
    }

    public List<ShopProduct> getProducts() {
        return products;
    }
}

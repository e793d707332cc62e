/*
 * Reads one GUI shop category from config at a path prefix ending with a dot. It reads a display
 * name, which defaults to "blocks", and an icon item, which defaults to stone and is written into
 * config when missing. It also reads the products whose keys are listed under the "products"
 * subsection, taking each product from ShopService's product map by key. Products keep the order
 * of the config keys.
 */
package net.drasavel.bukkit.service.shop.guishop;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.service.shop.ShopProduct;
import net.drasavel.bukkit.service.shop.ShopService;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class CategoryShop {

    private static final Logger log = Logger.getLogger(CategoryShop.class.getName());

    private final String categoryName;
    private final ItemStack categoryItem;

    private final List<ShopProduct> products = new ArrayList<>();

    public CategoryShop(BukkitConfig config, String path) {
        this.categoryName = config.getOrSet(path + "name", "blocks");
        config.setIfNotExist(path + "item", new ItemStack(Material.STONE));
        this.categoryItem = config.getItemStack(path + "item");

        // An exception during lookup is logged and skips just that key, so the rest of the
        // category still loads.
        for (String key : config.getKeys(path + "products")) {
            ShopProduct product;
            try {
                product = ShopService.getInstance().getProducts().get(key);
                this.products.add(product);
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

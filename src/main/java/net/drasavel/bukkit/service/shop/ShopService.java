/*
 * Spring-managed registry that loads regular products, donate products and permission-based money
 * multipliers from its config. It exposes itself through a static instance that the product
 * classes call back into. onEnable sets that instance first and builds the multipliers before the
 * products, because ShopProductItem's constructor reads the max multiplier. onDisable writes each
 * regular product back and saves the config, and a config reload runs both in turn.
 */
package net.drasavel.bukkit.service.shop;

import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.CoinsService;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.permission.PermissionMap;
import net.drasavel.core.api.RegexProfile;

import org.bukkit.event.Listener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * @see BukkitConfigurableService
 * @see ShopProduct
 */
@RegexProfile(value = {"skyblock.*", "survival.*", "atlas.*"})
@Service
public class ShopService extends BukkitConfigurableService implements Listener {

    private static final Logger log = Logger.getLogger(ShopService.class.getName());

    // Null until onEnable runs; product constructors, purchases and sales depend on it.
    private static ShopService instance;
    @Autowired
    private CoinsService coinsService;
    private boolean enabled;

    private final HashMap<String, ShopProduct> products;
    private final HashMap<String, ShopDonateProduct> donateProducts;
    // Maps permissions to values; trySell multiplies payouts by the value this map returns for the
    // player.
    private final PermissionMap<Double> multipliers;
    // Largest configured multiplier, or 0 if no entry parses to a positive value; ShopProductItem
    // caps sell prices against it.
    private double maxMultiplier;

    public ShopService() {
        this.multipliers = new PermissionMap<>();
        this.products = new HashMap<>();
        this.donateProducts = new HashMap<>();
    }

    @Override
    public void afterConfigReload() {
        // The products are read from the reloaded file before they are written and saved, so file
        // edits take effect.
        onEnable();
        onDisable();
    }

    @PostConstruct
    public void onEnable() {
        instance = this;

        BukkitConfig config = getConfig();

        enabled = config.getOrSet("enabled", true);

        // When disabled, no map is cleared or refilled.
        if (enabled) {
            initMultipliers(getConfig());
            initProducts(getConfig());
            initDonateProducts(getConfig());
        }
    }

    private void initMultipliers(BukkitConfig config) {
        // Reset so that entries removed from the config do not survive a reload, and neither does
        // a stale maximum.
        multipliers.clear();
        maxMultiplier = 0;

        // Each entry is "permission:value", for example "drasavel.multiplier.money.legend:1.4" →
        // 1.4. A malformed entry is logged and skipped. maxMultiplier only ever grows in this
        // loop.
        for (String key : config.getOrSet("multipliers", Arrays.asList("drasavel.multiplier.money.pro:1.1", "drasavel.multiplier.money.guru:1.2", "drasavel.multiplier.money.master:1.3", "drasavel.multiplier.money.legend:1.4", "drasavel.multiplier.money.legendplus:1.5"))) {
            try {
                String[] data = key.split(":");
                // data[1] is the text after the first colon, up to any second one. An entry
                // without a colon throws here and is skipped.
                Double value = Double.parseDouble(data[1]);
                multipliers.put(data[0], Double.parseDouble(data[1]));
                // init max multiplier
                if (value > maxMultiplier) {
                    maxMultiplier = value;
                }
            } catch (Exception e) {
                log.severe("Ошибка загрузки множителя денег shop '" + key + "'.");
                e.printStackTrace();
            }
        }
    }

    private void initProducts(BukkitConfig config) {
        // Rebuilt from scratch, so each product object is replaced and an item's multiplier goes
        // back to the value its config holds.
        products.clear();

        for (String key : config.getKeys("products")) {
            try {
                ShopProduct shopProduct;
                // Same rule as ShopDonateProduct: an icon entry marks a content product.
                if (!config.contains("products."+key+".icon")) {
                    shopProduct = new ShopProductItem(key, config, "products." + key + ".");
                } else {
                    shopProduct = new ShopProductContent(key, config, "products." + key + ".");
                }
                products.put(shopProduct.getKey(), shopProduct);
            } catch (Exception e) {
                log.severe("Ошибка при загрузке продукта для pluginShop '" + key + "'.");
                e.printStackTrace();
            }
        }
    }

    private void initDonateProducts(BukkitConfig config) {
        donateProducts.clear();

        for (String key : config.getKeys("donate-products")) {
            try {
                ShopDonateProduct shopProduct = new ShopDonateProduct(key, config, "donate-products." + key + ".");
                // Keyed by the same config key, but the wrapped product is a separate object from
                // the one in products, so multiplier changes and onDisable saves do not reach it.
                donateProducts.put(shopProduct.getProduct().getKey(), shopProduct);
            } catch (Exception e) {
                log.severe("Ошибка при загрузке продукта для pluginShop '" + key + "'.");
                e.printStackTrace();
            }
        }
    }


    public Double getMultiplier(Session session) {
        return multipliers.get(session, 1d);
    }



    public ShopProduct getProduct(String key) {
        return products.get(key);
    }


    public void addProduct(ShopProduct product) {
        // Replaces any product with the same key; the new one is saved with the rest in onDisable.
        products.put(product.getKey(), product);
    }

    @PreDestroy
    public void onDisable() {
        log.info("Сохраняем продукты");
        // Only regular products are written; donate products are not saved here.
        products.values().forEach(product -> {
            product.save(getConfig());
        });

        getConfig().save();
    }

    public void increaseMultipliers(double amount) {
        // Content products have no multiplier and are skipped; each item product caps its own
        // increase at 1.
        products.values().stream()
                .filter(ShopProductItem.class::isInstance)
                .forEach(product -> ((ShopProductItem) product).increaseMultiplier(amount));
    }

    public Double getMaxMultiplier() {
        return this.maxMultiplier;
    }

    public CoinsService getCoinsService() {
        return coinsService;
    }

    public boolean isEnabled() {
        return enabled;
    }


    public PermissionMap<Double> getMultipliers() {
        return multipliers;
    }

    public static ShopService getInstance() {
        return instance;
    }

    public HashMap<String, ShopProduct> getProducts() {
        // Returns the live map, so a caller's changes affect lookups and saving.
        return products;
    }

    public HashMap<String, ShopDonateProduct> getDonateProducts() {
        return donateProducts;
    }
}

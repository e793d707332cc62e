/*
 * Builds the shop's catalogue from config: money multipliers keyed by permission, plain products
 * and donate products. On start, onEnable publishes the static instance and reads the enabled
 * flag; only when it is true does it rebuild the three collections, each of which is cleared
 * first. A product with an "icon" key loads as ShopProductContent, and one without loads as
 * ShopProductItem. On shutdown, onDisable makes each product write itself back into the config and
 * then saves the file once.
 */
package net.drasavel.bukkit.service.gamesystems.shop;

import java.util.Arrays;
import java.util.HashMap;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.coins.CoinsService;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.player.permission.PermissionMap;
import net.drasavel.core.api.RegexProfile;

import org.bukkit.event.Listener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@RegexProfile(value = {
        "skyblock.*",
        "survival.*",
        "atlas.*"})
@Service
public class ShopService extends BukkitConfigurableService implements Listener {

    private static final Logger log = Logger.getLogger(ShopService.class.getName());

    @Autowired
    private CoinsService coinsService;

    // When false, the three init steps are skipped, so the collections keep whatever they held
    // before, which is empty on first start.
    private boolean enabled;

    // Each product is stored under its own getKey(), not the config section name it was read from.
    private final HashMap<String, ShopProduct> products = new HashMap<>();
    // Stored under the wrapped product's key, so a donate product and a plain product with the
    // same key can be looked up together.
    private final HashMap<String, ShopDonateProduct> donateProducts = new HashMap<>();
    private final PermissionMap<Double> multipliers = new PermissionMap<>();
    // Reset to 0 before each load, so it stays 0 if no entry parses; with the default list it ends
    // at 1.5.
    private double maxMultiplier;

    // Null until onEnable first runs; BlockShopService reads products through it.
    private static ShopService instance;

    public static ShopService getInstance() {
        return instance;
    }

    // Loads the products from the reloaded file first and only then saves them, so edits made in
    // the file take effect instead of being overwritten by the in-memory products.
    @Override
    public void afterConfigReload() {
        this.onEnable();
        this.onDisable();
    }

    @PostConstruct
    public void onEnable() {
        // Set before the enabled check, so getInstance works even when the shop is disabled.
        instance = this;

        BukkitConfig config = this.getConfig();

        this.enabled = config.getOrSet("enabled", true);
        if (this.enabled) {
            this.initMultipliers(this.getConfig());
            this.initProducts(this.getConfig());
            this.initDonateProducts(this.getConfig());
        }

    }


    private void initMultipliers(BukkitConfig config) {
        // Clearing first stops entries removed from the file from surviving a reload.
        this.multipliers.clear();
        this.maxMultiplier = 0;

        // Entries are "permission:multiplier"
        for (String key : config.getOrSet("multipliers", Arrays.asList(
                "drasavel.multiplier.money.pro:1.1",
                "drasavel.multiplier.money.guru:1.2",
                "drasavel.multiplier.money.master:1.3",
                "drasavel.multiplier.money.legend:1.4",
                "drasavel.multiplier.money.legendplus:1.5"
        ))) {
            try {
                // For "drasavel.multiplier.money.pro:1.1", data[0] is the permission and data[1]
                // is "1.1". An entry with no colon throws, is logged below and is skipped.
                String[] data = key.split(":");
                Double value = Double.parseDouble(data[1]);

                this.multipliers.put(data[0], Double.parseDouble(data[1]));
                if (value > this.maxMultiplier) {
                    this.maxMultiplier = value;
                }
            } catch (Exception e) {
                log.severe("Ошибка загрузки множителя денег shop '" + key + "'.");
                e.printStackTrace();
            }
        }
    }

    private void initProducts(BukkitConfig config) {
        this.products.clear();

        for (String key : config.getKeys("products")) {
            try {
                ShopProduct shopProduct;
                // An icon key selects a content product; without one, the entry is an item
                // product.
                if (!config.contains("products." + key + ".icon")) {
                    shopProduct = new ShopProductItem(key, config, "products." + key + ".");
                } else {
                    shopProduct = new ShopProductContent(key, config, "products." + key + ".");
                }

                // A later entry with the same key replaces the earlier one.
                this.products.put(shopProduct.getKey(), shopProduct);
            } catch (Exception e) {
                log.severe("Ошибка при загрузке продукта для pluginShop '" + key + "'.");
                e.printStackTrace();
            }
        }
    }

    private void initDonateProducts(BukkitConfig config) {
        this.donateProducts.clear();

        for (String key : config.getKeys("donate-products")) {
            try {
                ShopDonateProduct shopProduct = new ShopDonateProduct(key, config, "donate-products." + key + ".");
                this.donateProducts.put(shopProduct.getProduct().getKey(), shopProduct);
            } catch (Exception e) {
                log.severe("Ошибка при загрузке продукта для pluginShop '" + key + "'.");
                e.printStackTrace();
            }
        }
    }

    public Double getMultiplier(Session session) {
        // Passes 1 as the fallback, so a session with no matching entry gets its money unchanged.
        return this.multipliers.get(session, 1d);
    }


    public ShopProduct getProduct(String key) {
        return this.products.get(key);
    }

    // Replaces any product with the same key, and the new one is written to the config by
    // onDisable.
    public void addProduct(ShopProduct product) {
        this.products.put(product.getKey(), product);
    }

    @PreDestroy
    public void onDisable() {
        log.info("Сохраняем продукты");
        // All products write into the in-memory config before a single file save.
        this.products.values().forEach(product -> product.save(this.getConfig()));

        this.getConfig().save();
    }

    public void increaseMultipliers(double amount) {
        // Only item products have multipliers; content products are skipped.
        this.products.values().stream().filter(ShopProductItem.class::isInstance).forEach(product -> ((ShopProductItem) product).increaseMultiplier(amount));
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

    // Returns the live map, so changes made by callers act on the service directly.
    public HashMap<String, ShopProduct> getProducts() {
        return products;
    }

    public HashMap<String, ShopDonateProduct> getDonateProducts() {
        return donateProducts;
    }
}

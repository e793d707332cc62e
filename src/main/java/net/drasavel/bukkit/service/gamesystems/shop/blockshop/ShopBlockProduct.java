/*
 * Binds one shop product to a block location read from config and shows two client-side holograms
 * above it: the product title, and a buy/sell price line above that. Both holograms are registered
 * during construction, so the owner must call removeHolo before dropping the object.
 */
package net.drasavel.bukkit.service.gamesystems.shop.blockshop;

import java.util.logging.Logger;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.holo.DefaultHolo;
import net.drasavel.bukkit.api.holo.Holo;
import net.drasavel.bukkit.service.gamesystems.shop.ShopProduct;
import net.drasavel.bukkit.service.player.cliententity.DefaultClientEntityService;

import org.bukkit.Bukkit;
import org.bukkit.Location;

public class ShopBlockProduct {

    private static final Logger log = Logger.getLogger(ShopBlockProduct.class.getName());

    /**
     * Taken from the static instance when the object is created.
     */
    private final DefaultClientEntityService clientEntityService = DefaultClientEntityService.getInstance();

    private final ShopProduct shopProduct;
    private final Location location;
    private Holo holo;
    private Holo holoBuySell;


    public ShopBlockProduct(ShopProduct shopProduct, BukkitConfig config, String path) {
        this.shopProduct = shopProduct;

        // Writes a default location at 0, 100, 0 in the world named "world" when the entry has
        // none.
        config.setIfNotExist(path + "loc", new Location(Bukkit.getWorld("world"), 0d, 100d, 0d));

        this.location = config.getLocation(path + "loc");

        if (this.getHologramLocation() == null) {
            log.warning("HologramLocation BlockShop = null, product = " + path);
        }

        if (shopProduct.getTitle() == null) {
            log.warning("Title BlockShop = null, product = " + path);
        }

        this.holo = new DefaultHolo(this.getHologramLocation(), shopProduct.getTitle());
        // The prices are turned into text once here, so later price changes do not show until the
        // object is rebuilt.
        this.holoBuySell = new DefaultHolo(this.getHologramLocation().add(0, 0.3, 0),
                "lang:blockshop.купить_продать", "{buy}", String.valueOf(shopProduct.getPriceBuy()), "{sell}",
                String.valueOf(shopProduct.getPriceSell()));

        this.clientEntityService.registerClientEntity(this.holo);
        this.clientEntityService.registerClientEntity(this.holoBuySell);
    }


    // Centered on the block, slightly below its top
    public Location getHologramLocation() {
        // Cloning keeps the stored location unchanged; a block at (10, 64, 20) gives (10.5, 63.25,
        // 20.5).
        return this.location.clone().add(0.5, -0.75, 0.5);
    }


    public void removeHolo() {
        this.clientEntityService.unregisterClientEntity(this.holo);
        this.clientEntityService.unregisterClientEntity(this.holoBuySell);
        this.holo = null;
        this.holoBuySell = null;
    }

    public ShopProduct getShopProduct() {
        return shopProduct;
    }

    public Location getLocation() {
        return location;
    }
}

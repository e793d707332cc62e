/*
 * Binds one ShopProduct to a block location read from config and shows two client-side holograms
 * for it: the product title, and a line with the buy and sell prices. The constructor writes a
 * default location into the config if none is set, then registers both holograms with
 * DefaultClientEntityService. removeHolo unregisters both and drops the references, after which
 * the instance shows nothing.
 */
package net.drasavel.bukkit.service.shop.blockshop;

import java.util.logging.Logger;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.DefaultHolo;
import net.drasavel.bukkit.api.Holo;
import net.drasavel.bukkit.service.cliententity.DefaultClientEntityService;
import net.drasavel.bukkit.service.shop.ShopProduct;

import org.bukkit.Bukkit;
import org.bukkit.Location;

public class ShopBlockProduct {
    private static final Logger log = Logger.getLogger(ShopBlockProduct.class.getName());

    private final DefaultClientEntityService clientEntityService = DefaultClientEntityService.getInstance();

    private final ShopProduct shopProduct;
    private final Location location;

    private Holo holo;
    private Holo holoBuySell;

    public ShopBlockProduct(ShopProduct shopProduct, BukkitConfig config, String path) {
        this.shopProduct = shopProduct;
        // The path ends with a dot, so this reads the key "<path>loc".
        config.setIfNotExist(path + "loc", new Location(Bukkit.getWorld("world"), 0, 100, 0));
        this.location = config.getLocation(path + "loc");
        if (this.getHologramLocation() == null) {
            log.warning("HologramLocation BlockShop = null, product = " + path);
        }
        if (shopProduct.getTitle() == null) {
            log.warning("Title BlockShop = null, product = " + path);
        }
        this.holo = new DefaultHolo(this.getHologramLocation(), shopProduct.getTitle());
        // getHologramLocation returns a fresh clone, so this add moves only this hologram. For a
        // block at (10, 64, 20), the title sits at (10.5, 63.25, 20.5) and the price line sits at
        // (10.5, 63.55, 20.5).
        this.holoBuySell = new DefaultHolo(this.getHologramLocation().add(0, 0.3D, 0), "lang:blockshop.купить_продать", "{buy}", String.valueOf(shopProduct.getPriceBuy()), "{sell}", String.valueOf(shopProduct.getPriceSell()));
        this.clientEntityService.registerClientEntity(this.holo);
        this.clientEntityService.registerClientEntity(this.holoBuySell);
    }

    public Location getHologramLocation() {
        // Cloning keeps add from shifting the stored location, which is the map key used in
        // BlockShopService.
        return this.location.clone().add(0.5D, -0.75D, 0.5D);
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

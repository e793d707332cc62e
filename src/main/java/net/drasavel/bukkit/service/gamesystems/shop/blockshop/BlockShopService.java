/*
 * Turns blocks into shop counters: each "blocks" config entry names a product key from ShopService
 * and a block location, and becomes a ShopBlockProduct with its holograms. Clicks on a registered
 * block are intercepted: a left click buys and a right click sells, one unit at a time or ten
 * while sneaking. Spring creates this bean only when a DefaultClientEntityService bean exists,
 * which the holograms depend on. On reload, the old holograms are removed before the map is
 * rebuilt.
 */
package net.drasavel.bukkit.service.gamesystems.shop.blockshop;

import java.util.HashMap;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.shop.ShopService;
import net.drasavel.bukkit.service.player.cliententity.DefaultClientEntityService;
import net.drasavel.core.api.RegexProfile;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Service;

@RegexProfile(value = {"survival.*", "skyblock.*", "atlas.*"})
@Service
@ConditionalOnBean(DefaultClientEntityService.class)
public class BlockShopService extends BukkitConfigurableService implements Listener {

    private static final Logger log = Logger.getLogger(BlockShopService.class.getName());

    @Autowired
    private ShopService shopService;

    // Looked up by the clicked block's location, so a configured location must equal it exactly,
    // including the world and whole-number coordinates.
    private final HashMap<Location, ShopBlockProduct> products = new HashMap<>();


    @PostConstruct
    public void onInit() {
        this.onEnable();
    }

    @Override
    public void afterConfigReload() {
        // Disabling first unregisters the old holograms while their entries are still in the map;
        // initShop clears the map afterwards.
        this.onDisable();
        this.onEnable();
    }

    private void onEnable() {
        this.initShop(this.getConfig());
    }

    private void initShop(BukkitConfig config) {
        products.clear();

        for (String key : config.getKeys("blocks")) {
            try {
                // If no shop product has this key, the constructor fails on the null product, and
                // the failure is logged below.
                ShopBlockProduct shopBlockProduct = new ShopBlockProduct(
                        ShopService.getInstance().getProducts().get(key),
                        config,
                        "blocks." + key + "."
                );

                // When two entries share a location, the later one wins and the earlier one's
                // holograms are removed.
                ShopBlockProduct replaced = this.products.put(shopBlockProduct.getLocation(), shopBlockProduct);
                if (replaced != null) {
                    replaced.removeHolo();
                }
            } catch (Exception e) {
                log.severe("Ошибка при загрузке продукта для BlockShop '" + key + "'.");
                e.printStackTrace();
            }
        }
    }

    // Runs at high priority and is skipped when an earlier listener has already cancelled the
    // event.
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInteractEvent(PlayerInteractEvent event) {
        // Ignores off-hand events, so each click trades once, and ignores clicks in the air.
        if (event.getHand() == null || !event.getHand().equals(EquipmentSlot.HAND) || !event.hasBlock()) {
            return;
        }

        Player p = event.getPlayer();
        Session session = Session.getSession(p);
        Block block = event.getClickedBlock();
        // Left click buys, right click sells
        if (event.getAction().equals(Action.LEFT_CLICK_BLOCK)) {
            buy(block.getLocation(), session, event);
        } else if (event.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
            sell(block.getLocation(), session, event);
        }
    }

    private void buy(Location location, Session session, Cancellable event) {
        ShopBlockProduct shopBlockProduct = this.products.get(location);
        if (shopBlockProduct != null) {
            // Cancelling stops the block's normal action, such as breaking it, when it is a shop
            // block.
            if (event != null) {
                event.setCancelled(true);
            }

            // Sneaking trades ten at once
            int amount = 1;
            if (session.getPlayer().isSneaking()) {
                amount = 10;
            }
            // Whether the purchase succeeds is decided by the product, not here.
            shopBlockProduct.getShopProduct().tryBuy(session, amount);
        }
    }

    private void sell(Location location, Session session, Cancellable event) {
        ShopBlockProduct shopBlockProduct = this.products.get(location);
        if (shopBlockProduct != null) {
            if (event != null) {
                event.setCancelled(true);
            }

            int amount = 1;
            if (session.getPlayer().isSneaking()) {
                amount = 10;
            }
            shopBlockProduct.getShopProduct().trySell(session, amount);
        }
    }

    @PreDestroy
    public void onDisable() {
        // Only removes the holograms; the map entries stay until the next initShop clears them.
        this.products.forEach((location, shopBlockProduct) -> shopBlockProduct.removeHolo());
    }

    public HashMap<Location, ShopBlockProduct> getProducts() {
        return products;
    }
}

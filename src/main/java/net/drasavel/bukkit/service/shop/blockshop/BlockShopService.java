/*
 * Loads shop blocks from the "blocks" config section into a map keyed by block location, and turns
 * player clicks on those blocks into purchases and sales. onInit loads once after construction.
 * afterConfigReload first removes the old holograms through onDisable, then reloads; initShop
 * clears the map before filling it. An interaction looks up the clicked block's location in the
 * map: left click buys, right click sells, and sneaking raises the amount from 1 to 10. Clicks on
 * blocks that are not in the map are left alone.
 */
package net.drasavel.bukkit.service.shop.blockshop;

import java.util.HashMap;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.cliententity.DefaultClientEntityService;
import net.drasavel.bukkit.service.shop.ShopProduct;
import net.drasavel.bukkit.service.shop.ShopService;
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

/**
 * The ConditionalOnBean condition creates this bean only when a DefaultClientEntityService bean
 * exists, which ShopBlockProduct needs to register its holograms.
 */
@RegexProfile({"survival.*", "skyblock.*", "atlas.*"})
@Service
@ConditionalOnBean(DefaultClientEntityService.class)
public class BlockShopService extends BukkitConfigurableService implements Listener {

    private static final Logger log = Logger.getLogger(BlockShopService.class.getName());

    @Autowired
    private ShopService shopService;

    // A click is found only if the configured location equals the clicked block's location, so it
    // needs the same world, whole-number coordinates and zero yaw and pitch.
    private final HashMap<Location, ShopBlockProduct> products = new HashMap<>();

    @PostConstruct
    public void onInit() {
        this.onEnable();
    }

    @Override
    public void afterConfigReload() {
        // Removing holograms before onEnable clears the map matters: once cleared, the old
        // entries' holograms could no longer be reached to unregister them.
        this.onDisable();
        this.onEnable();
    }

    private void onEnable() {
        this.initShop(this.getConfig());
    }

    private void initShop(BukkitConfig config) {
        // This holds no holograms at this point: on first load it is empty, and on reload
        // onDisable has already removed them.
        this.products.clear();
        // A failing key is logged and skipped, so the other blocks still load. A key with no
        // product in ShopService fails inside the ShopBlockProduct constructor. A later key at an
        // already used location replaces the earlier entry, whose holograms are removed.
        for (String key : config.getKeys("blocks")) {
            try {
                ShopBlockProduct shopBlockProduct = new ShopBlockProduct(ShopService.getInstance().getProducts().get(key), config, "blocks." + key + ".");
                ShopBlockProduct replaced = products.put(shopBlockProduct.getLocation(), shopBlockProduct);
                if (replaced != null) {
                    replaced.removeHolo();
                }
            } catch (Exception e) {
                log.severe("Ошибка при загрузке продукта для BlockShop '" + key + "'.");
                e.printStackTrace();
            }
        }
    }

    // With ignoreCancelled, clicks already cancelled by other handlers neither buy nor sell.
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInteractEvent(PlayerInteractEvent event) {
        // Only the main-hand event is handled, so the off-hand event for the same click can't
        // trade a second time; hasBlock makes getClickedBlock non-null.
        if (event.getHand() != null && event.getHand().equals(EquipmentSlot.HAND) && event.hasBlock()) {
            Player p = event.getPlayer();
            Session session = Session.getSession(p);
            Block block = event.getClickedBlock();
            if (event.getAction().equals(Action.LEFT_CLICK_BLOCK)) {
                this.buy(block.getLocation(), session, event);
            } else if (event.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
                this.sell(block.getLocation(), session, event);
            }
        }
    }

    // Cancelling the event keeps the block from being broken or used. For example, a sneaking left
    // click on a shop block calls tryBuy with amount 10.
    private void buy(Location location, Session session, Cancellable event) {
        ShopBlockProduct shopBlockProduct = products.get(location);
        if (shopBlockProduct != null) {
            if (event != null) {
                event.setCancelled(true);
            }
            int amount = 1;
            if (session.getPlayer().isSneaking()) {
                amount = 10;
            }
            shopBlockProduct.getShopProduct().tryBuy(session, amount);
        }
    }

    // Same flow as buy, but for right clicks and trySell; a plain right click sells 1.
    private void sell(Location location, Session session, Cancellable event) {
        ShopBlockProduct shopBlockProduct = products.get(location);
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
        // Entries stay in the map; only their holograms are unregistered, and initShop clears the
        // map on the next load.
        products.forEach((location, shopBlockProduct) -> shopBlockProduct.removeHolo());
    }

    // Returns the live map, so callers' changes affect click handling.
    public HashMap<Location, ShopBlockProduct> getProducts() {
        return products;
    }
}

/*
 * Shop entry for a concrete item stack that can be bought and sold. The item comes from a config
 * stack, a serialized string, a material name, or a "key:"-prefixed content key whose first item
 * is used. Sell payouts scale with a per-product multiplier that purchases raise and sales lower,
 * clamped to 0..1 by the increase and decrease methods. The raw sell price is capped at
 * construction and in setPriceSell, so that the sell price times the service's maximum multiplier
 * stays at or below the buy price.
 */
package net.drasavel.bukkit.service.gamesystems.shop;

import java.util.logging.Logger;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.coins.CoinsUtils;
import net.drasavel.bukkit.service.gamesystems.coins.DefaultCoinsService;
import net.drasavel.bukkit.service.gamesystems.content.DefaultContentService;
import net.drasavel.bukkit.service.gamesystems.content.defaultcontents.ContentItems;
import net.drasavel.bukkit.service.gamesystems.guisystem.GuiClickEvent;
import net.drasavel.bukkit.service.gamesystems.guisystem.service.DefaultNewGuiService;
import net.drasavel.bukkit.service.gamesystems.shop.guishop.gui.IndividualGuiMenuShopProductSelectAmount;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.inventory.ItemStack;

public class ShopProductItem extends ShopProduct {

    private static final Logger log = Logger.getLogger(ShopProductItem.class.getName());
    private ItemStack item;
    /**
     * Per-product sell factor applied in getPriceSell; read from config with a default of 1.0.
     */
    private double multiplier;

    public ShopProductItem(String key, BukkitConfig config, String path) {
        super(key, config, path);
        config.setIfNotExist(path + Constants.PRODUCT, new ItemStack(Material.STONE));
        // A "key:" prefix selects a content item: "key:swords" looks up content "swords", casts it
        // to ContentItems and takes its first item.
        if (config.getString(path + Constants.PRODUCT).contains("key:")) {
            this.item = ((ContentItems) DefaultContentService.getInstance().getContent(config.getString(path + Constants.PRODUCT).replace("key:", ""))).getItems().get(0);
        } else {
            this.item = config.getItemStack(path + Constants.PRODUCT);
        }
        config.setIfNotExist(path + Constants.MULTIPLIER, 1.0);
        this.multiplier = config.getDouble(path + Constants.MULTIPLIER);
        // Must run after the prices are loaded, since it compares the raw sell price with the buy
        // price.
        checkMultiplierPrice();
    }

    public ShopProductItem(String key, String contentKeyOrItemStack, String priceBuy, String priceSell, String title) {
        super(key, priceBuy, priceSell, title);
        if (contentKeyOrItemStack.contains("key:")) {
            this.item = ((ContentItems) DefaultContentService.getInstance().getContent(contentKeyOrItemStack.replace("key:", ""))).getItems().get(0);
        } else {
            this.item = ItemStackUtils.deserialize(contentKeyOrItemStack);
        }

        this.multiplier = 1;
        checkMultiplierPrice();
    }

    @Override
    public int getPriceSell() {
        // Truncates toward zero: raw sell 100 with multiplier 0.755 returns 75.
        return (int) (priceSell * multiplier);
    }

    public void decreaseMultiplier(double amount) {
        multiplier -= amount;
        // Clamped at 0, so repeated sales cannot make the factor negative.
        if (multiplier < 0) {
            multiplier = 0;
        }
    }

    public void increaseMultiplier(double amount) {
        multiplier += amount;
        // Clamped at 1, so purchases restore the sell price only up to its raw value.
        if (multiplier > 1.0) {
            multiplier = 1;
        }
    }

    @Override
    public void setProduct(BukkitConfig config, String keyOrItemStack) {
        super.setProduct(config, keyOrItemStack);
        if (keyOrItemStack.contains("key:")) {
            this.item = ((ContentItems) DefaultContentService.getInstance().getContent(keyOrItemStack.replace("key:", ""))).getItems().get(0);
        } else {
            // Non-key values are treated as a material name here, while the constructors read a
            // full stack.
            this.item = new ItemStack(MaterialUtils.getMaterial(keyOrItemStack));
        }
    }

    @Override
    public void setPriceSell(int priceSell) {
        super.setPriceSell(priceSell);
        // Re-applies the cap, so a new sell price cannot exceed the buy price at the maximum
        // multiplier.
        checkMultiplierPrice();
    }

    @Override
    public ItemStack getIcon() {
        return item;
    }

    @Override
    public void save(BukkitConfig config) {
        super.save(config);
        config.set(path + Constants.PRODUCT, item);
        config.set(path + Constants.MULTIPLIER, multiplier);
    }

    @Override
    public void click(Session session, GuiClickEvent event) {
        int amount = 1;
        // Shift-click passes the product and the action (left is buy, any other click is sell) to
        // the amount selection gui through session metadata and returns; a plain click trades one
        // unit.
        if (event.getInventoryClickEvent().isShiftClick()) {
            System.out.println("[SPI] Установил метадату `product_select_amount` : " + this + " игроку " + session.getName());
            session.setMetadata("product_select_amount", this);
            if (event.getInventoryClickEvent().isLeftClick()) {
                session.setMetadata("shop-action", "buy");
            } else {
                session.setMetadata("shop-action", "sell");
            }

            DefaultNewGuiService.getInstance().openIndividualGui(session, IndividualGuiMenuShopProductSelectAmount.class);
            return;
        }

        if (event.getInventoryClickEvent().isLeftClick()) {
            tryBuy(session, amount);
        } else {
            trySell(session, amount);
        }
    }

    private void checkMultiplierPrice() {
        // Example: buy 100, raw sell 80 and max multiplier 1.5 give 120 > 100, so raw sell becomes
        // (int)(100 / 1.5) = 66 and a warning is logged.
        double maxPriceSell = priceSell * ShopService.getInstance().getMaxMultiplier();
        if (maxPriceSell > getPriceBuy()) {
            priceSell = (int) (getPriceBuy() / ShopService.getInstance().getMaxMultiplier());
            log.warning("Продукт " + getKey() + " надо исправить в конфиге! Цена продажи с множителем больше цены покупки!");
        }
    }

    @Override
    public void tryBuy(Session session, int amount) {
        // Buying ignores the multiplier: buy 20 and amount 5 try to take 100 coins for the current
        // server.
        boolean buyed = CoinsUtils.tryTake(getPriceBuy() * amount, session, ServerUtils.CURRENT_SERVER_NAME, DefaultCoinsService.getInstance());
        if (buyed) {
            give(session, amount);
        } else {
            session.getPlayer().playSound(session.getPlayer().getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
        }
    }

    @Override
    public void trySell(Session session, int amount) {
        ItemStack item = this.getItem().clone();
        item.setAmount(amount);
        if (session.getPlayer().getInventory().containsAtLeast(item, amount)) {
            // removeItem returns the stacks it could not remove, so an empty result means every
            // unit was taken.
            boolean removed = session.getPlayer().getInventory().removeItem(item).isEmpty();
            if (removed) {
                Double multiplier = ShopService.getInstance().getMultiplier(session);
                // The payout combines both factors and truncates once: raw sell 100, product
                // multiplier 0.5 and session multiplier 1.2 give 60 per unit, or 180 for three.
                double reallyPriceSell = this.getPriceSell() * multiplier;
                DefaultCoinsService.getInstance().addCoins(session.getId(), ServerUtils.CURRENT_SERVER_NAME, (int) (reallyPriceSell * amount));
                PlayerUtils.sendActionBar(session, Message.getTranslation("blockshop.action_bar.товар_продан", session.getLang()), 1);
                session.getPlayer().playSound(session.getPlayer().getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1, 1);
                // Each successful sale lowers this product's multiplier by 0.001, whatever the
                // amount.
                this.decreaseMultiplier(0.001);
            }
        } else {
            PlayerUtils.sendActionBar(session, Message.getTranslation("blockshop.action_bar.не_достаточно_товара", session.getLang()), 1);
            session.getPlayer().playSound(session.getPlayer().getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
        }
    }

    @Override
    public void give(Session session, int amount) {
        // Passes a clone, so the stored stack itself is not the object handed out.
        PlayerUtils.giveItems(session.getPlayer(), this.getItem().clone(), amount);
        PlayerUtils.sendActionBar(session, Message.getTranslation("blockshop.action_bar.товар_куплен", session.getLang()), 1);
        session.getPlayer().playSound(session.getPlayer().getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 1);
        // A purchase raises this product's multiplier by 0.002 and the shop-wide ones by 0.0001,
        // partly undoing earlier sales.
        this.increaseMultiplier(0.002);

        ShopService.getInstance().increaseMultipliers(0.0001);
    }

    public ItemStack getItem() {
        return item;
    }

    public void setMultiplier(double multiplier) {
        // Sets the factor directly, without the 0..1 clamp that increase and decrease apply.
        this.multiplier = multiplier;
    }
}

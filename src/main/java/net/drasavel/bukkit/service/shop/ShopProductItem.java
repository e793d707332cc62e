/*
 * A shop product that trades one item stack, both for buying and selling. Its sell price is scaled
 * by a per-product multiplier. Each sale lowers the multiplier by 0.001, and each purchase
 * anywhere in the shop raises it; these methods keep it between 0 and 1, so heavy selling lowers
 * the payout until buying restores it. The item comes from an items content when the product value
 * holds "key:", otherwise from a stored or serialized stack. checkMultiplierPrice runs in both
 * constructors and needs ShopService's instance and max multiplier already set.
 */
package net.drasavel.bukkit.service.shop;

import static net.drasavel.bukkit.service.shop.Constants.MULTIPLIER;
import static net.drasavel.bukkit.service.shop.Constants.PRODUCT;

import java.util.logging.Logger;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.coins.CoinsUtils;
import net.drasavel.bukkit.service.coins.DefaultCoinsService;
import net.drasavel.bukkit.service.content.DefaultContentService;
import net.drasavel.bukkit.service.content.defaultcontents.ItemsContent;
import net.drasavel.bukkit.service.gui.DefaultGuiService;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class ShopProductItem extends ShopProduct {

    private static final Logger log = Logger.getLogger(ShopProductItem.class.getName());

    private ItemStack item;

    /**
     * Scales priceSell in getPriceSell and is saved under "multiplier". Only the increase and
     * decrease methods clamp it; the constructors and setMultiplier take any value.
     */
    private double multiplier;

    public ShopProductItem(String key, BukkitConfig config, String path) {
        super(key, config, path);

        config.setIfNotExist(path + PRODUCT, new ItemStack(Material.STONE));
        // A value containing "key:" names an items content with the prefix stripped, and that
        // content's first item is used. A content of another type fails the cast, which
        // ShopService logs before skipping the product.
        if (config.getString(path + PRODUCT).contains("key:")) {
            item = ((ItemsContent) DefaultContentService.getInstance().getContent(config.getString(path + PRODUCT).replace("key:", ""))).getItems().get(0);
        } else {
            item = config.getItemStack(path + PRODUCT);
        }

        config.setIfNotExist(path + MULTIPLIER, 1d);
        multiplier = config.getDouble(path + MULTIPLIER);

        checkMultiplierPrice();
    }

    public ShopProductItem(String key, String contentKeyOrItemStack, String priceBuy, String priceSell, String title) {
        super(key, priceBuy, priceSell, title);

        if (contentKeyOrItemStack.contains("key:")) {
            item = ((ItemsContent) DefaultContentService.getInstance().getContent(contentKeyOrItemStack.replace("key:", ""))).getItems().get(0);
        } else {
            item = ItemStackUtils.deserialize(contentKeyOrItemStack);
        }

        multiplier = 1;
        checkMultiplierPrice();
    }

    @Override
    public int getPriceSell() {
        // Truncates toward zero: priceSell 80 with multiplier 0.75 gives 60.
        return (int) (priceSell * multiplier);
    }

    public void decreaseMultiplier(double amount) {
        // Clamped at 0 so the scaled sell price never turns negative.
        multiplier -= amount;

        if (multiplier < 0) {
            multiplier = 0;
        }
    }

    public void increaseMultiplier(double amount) {
        multiplier += amount;
        // Capped at 1, so buying can bring the sell price back to its configured value but not
        // above it.
        if (multiplier > 1) {
            multiplier = 1;
        }
    }

    @Override
    public void setProduct(BukkitConfig config, String keyOrItemStack) {
        super.setProduct(config, keyOrItemStack);

        if (keyOrItemStack.contains("key:")) {
            this.item = ((ItemsContent) DefaultContentService.getInstance().getContent(keyOrItemStack.replace("key:", ""))).getItems().get(0);
        } else {
            // Unlike the string constructor, a value without "key:" is read here as a material
            // name, not as a serialized stack.
            this.item = new ItemStack(MaterialUtils.getMaterial(keyOrItemStack));
        }

    }

    @Override
    public void setPriceSell(int priceSell) {
        super.setPriceSell(priceSell);
        // Re-applies the cap, so a sell price set above the limit is lowered at once.
        checkMultiplierPrice();
    }

    @Override
    public ItemStack getIcon() {
        return item;
    }

    @Override
    public void save(BukkitConfig config) {
        super.save(config);
        config.set(path + MULTIPLIER, multiplier);
    }

    @Override
    public void click(Session session, InventoryClickEvent event) {

        int amount = 1;
        if (event.isShiftClick()) {
            System.out.println("[SPI] Установил метадату `product_select_amount` : " + this + " игроку " + session.getName());
            session.setMetadata("product_select_amount", this);

            // A left shift-click picks an amount to buy; any other shift-click picks an amount to
            // sell.
            if (event.isLeftClick()) {
                session.setMetadata("shop-action", "buy");
            } else {
                session.setMetadata("shop-action", "sell");
            }

            DefaultGuiService.getInstance().openGui(session, "shopguiproductselectamount");
            return;
        }

        if (event.isLeftClick()) { // покупка
            tryBuy(session, amount);
        } else { // продажа

            trySell(session, amount);
        }
    }

    // цена продажи с максимальным множителем не должна превышать цену покупки
    private void checkMultiplierPrice() {
        // Example: priceSell 100, max multiplier 1.5 and priceBuy 120 give 150 > 120, so priceSell
        // becomes (int) (120 / 1.5) = 80, and save later writes 80 back.
        double maxPriceSell = priceSell * ShopService.getInstance().getMaxMultiplier();

        if (maxPriceSell > getPriceBuy()) {
            priceSell = (int) (getPriceBuy() / ShopService.getInstance().getMaxMultiplier());

            log.warning("Продукт " + getKey() + " надо исправить в конфиге! Цена продажи с множителем больше цены покупки!");
        }
    }

    @Override
    public void tryBuy(Session session, int amount) {
        boolean buyed = CoinsUtils.tryTake(getPriceBuy() * amount, session, ServerUtils.CURRENT_SERVER_NAME, DefaultCoinsService.getInstance());

        if (buyed) {
            give(session, amount);
        } else {
            session.getPlayer().playSound(session.getPlayer().getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
        }
    }

    @Override
    public void trySell(Session session, int amount) {
        // продажа

        ItemStack item = this.getItem().clone();
        // The clone carries the amount, so removeItem takes exactly that many, and the shared item
        // keeps its own amount.
        item.setAmount(amount);

        if (session.getPlayer().getInventory().containsAtLeast(item, amount)) {
            // removeItem returns whatever it could not remove, so an empty result means every unit
            // was taken.
            boolean removed = session.getPlayer().getInventory().removeItem(item).isEmpty();

            // Coins are paid only if all matching items were actually removed.
            if (removed) {
                // The payout is the current sell price times the player's permission multiplier
                // times the amount, truncated once at the end: 60 × 1.2 × 3 = 216 coins.
                Double multiplier = ShopService.getInstance().getMultiplier(session);
                double reallyPriceSell = (double) getPriceSell() * multiplier;
                DefaultCoinsService.getInstance().addCoins(session.getId(), ServerUtils.CURRENT_SERVER_NAME, (int) (reallyPriceSell * amount));
                PlayerUtils.sendActionBar(session, Message.getTranslation("blockshop.action_bar.товар_продан", session.getLang()), 1);
                session.getPlayer().playSound(session.getPlayer().getLocation(), Sound.ENTITY_BAT_TAKEOFF, 1, 1);

                // One step per sale call whatever the amount, so selling 64 at once lowers the
                // multiplier as much as selling one.
                decreaseMultiplier(0.001);
            }
        } else {
            PlayerUtils.sendActionBar(session, Message.getTranslation("blockshop.action_bar.не_достаточно_товара", session.getLang()), 1);
            session.getPlayer().playSound(session.getPlayer().getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
        }
    }

    @Override
    public void give(Session session, int amount) {
        PlayerUtils.giveItems(session.getPlayer(), this.getItem().clone(), amount);
        PlayerUtils.sendActionBar(session, Message.getTranslation("blockshop.action_bar.товар_куплен", session.getLang()), 1);
        session.getPlayer().playSound(session.getPlayer().getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 1);

        // The shop-wide 0.0001 below also reaches this product, so one purchase raises its own
        // multiplier by 0.0021 in total before the cap.
        increaseMultiplier(0.002);

        ShopService.getInstance().increaseMultipliers(0.0001);
    }

    public ItemStack getItem() {
        return item;
    }

    public void setMultiplier(double multiplier) {
        this.multiplier = multiplier;
    }
}

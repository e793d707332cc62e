/*
 * A shop product that hands out a named content entry instead of an item; ShopService and
 * ShopDonateProduct pick it when the product config has an icon entry. Buying charges the buy
 * price times the amount in the current server's coins, then gives the content and nudges every
 * item product's sell multiplier up. The content is looked up by key in the constructor and again
 * in setProduct.
 */
package net.drasavel.bukkit.service.shop;

import static net.drasavel.bukkit.service.shop.Constants.ICON;
import static net.drasavel.bukkit.service.shop.Constants.PRODUCT;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.Content;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.coins.CoinsUtils;
import net.drasavel.bukkit.service.coins.DefaultCoinsService;
import net.drasavel.bukkit.service.content.DefaultContentService;
import net.drasavel.bukkit.service.gui.DefaultGuiService;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class ShopProductContent extends ShopProduct {

    private Content content;
    private String contentKey;
    private ItemStack icon;

    public ShopProductContent(String key, BukkitConfig config, String path) {
        super(key, config, path);


        // Missing entries get placeholder defaults: the product key "content_key" and a stone
        // icon.
        config.setIfNotExist(path + PRODUCT, "content_key");
        contentKey = config.getString(path + PRODUCT);

        content = DefaultContentService.getInstance().getContent(contentKey);
        config.setIfNotExist(path + ICON, new ItemStack(Material.STONE));
        icon = config.getItemStack(path + ICON);
    }

    public ShopProductContent(String key, String contentKey, String material, String priceBuy, String priceSell, String title) {
        super(key, priceBuy, priceSell, title);

        this.contentKey = contentKey;

        content = DefaultContentService.getInstance().getContent(contentKey);
        icon = new ItemStack(Material.getMaterial(material));
    }

    @Override
    public void setProduct(BukkitConfig config, String contentKey) {
        super.setProduct(config, contentKey);

        this.contentKey = contentKey;
        content = DefaultContentService.getInstance().getContent(contentKey);

    }

    @Override
    public ItemStack getIcon() {
        return icon;
    }

    @Override
    public void click(Session session, InventoryClickEvent event) {

        int amount = 1;
        if (event.isShiftClick()) {
            session.setMetadata("product_select_amount", this);
            session.setMetadata("shop-action", "buy");
            DefaultGuiService.getInstance().openGui(session, "shopguiproductselectamount");

            return;
        }
        tryBuy(session, amount);
    }

    @Override
    public void tryBuy(Session session, int amount) {
        // Takes getPriceBuy() × amount from the current server's currency, for example 50 × 3 =
        // 150 coins. If the charge fails, only the refusal sound plays and nothing is given.
        boolean buyed = CoinsUtils.tryTake(getPriceBuy() * amount, session, ServerUtils.CURRENT_SERVER_NAME, DefaultCoinsService.getInstance());

        if (buyed) {
            give(session, amount);
        } else {
            session.getPlayer().playSound(session.getPlayer().getLocation(), Sound.ENTITY_VILLAGER_NO, 1, 1);
        }
    }

    @Override
    public void trySell(Session session, int amount) {
        tryBuy(session, amount);
    }

    @Override
    public void give(Session session, int amount) {
        // The content is given once per unit of amount.
        for (int i = 0; i < amount; i++) {
            content.give(session.getId());
        }

        PlayerUtils.sendActionBar(session, Message.getTranslation("blockshop.action_bar.товар_куплен", session.getLang()), 1);
        session.getPlayer().playSound(session.getPlayer().getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 1);

        // Raises the sell multiplier of every item product by 0.0001, once per call whatever the
        // amount; this product has no multiplier of its own.
        ShopService.getInstance().increaseMultipliers(0.0001);
    }

    public Content getContent() {
        return content;
    }
}

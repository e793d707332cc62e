/*
 * Shop entry that sells a content object looked up by key from the content service, with a
 * separately stored icon. A plain click buys one unit, while a shift-click stores the product and
 * the buy action in session metadata and opens the amount selection gui. A successful purchase
 * takes coins for the current server and then gives the content once per unit.
 */
package net.drasavel.bukkit.service.gamesystems.shop;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.content.Content;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.coins.CoinsUtils;
import net.drasavel.bukkit.service.gamesystems.coins.DefaultCoinsService;
import net.drasavel.bukkit.service.gamesystems.content.DefaultContentService;
import net.drasavel.bukkit.service.gamesystems.guisystem.GuiClickEvent;
import net.drasavel.bukkit.service.gamesystems.guisystem.service.DefaultNewGuiService;
import net.drasavel.bukkit.service.gamesystems.shop.guishop.gui.IndividualGuiMenuShopProductSelectAmount;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.Material;
import org.bukkit.Sound;
import org.bukkit.inventory.ItemStack;

public class ShopProductContent extends ShopProduct {

    private Content content;
    private String contentKey;
    private ItemStack icon;

    public ShopProductContent(String key, BukkitConfig config, String path) {
        super(key, config, path);
        // A new entry gets the placeholder content key and a stone icon written to config before
        // both are read back.
        config.setIfNotExist(path + Constants.PRODUCT, "content_key");
        this.contentKey = config.getString(path + Constants.PRODUCT);
        this.content = DefaultContentService.getInstance().getContent(contentKey);

        config.setIfNotExist(path + Constants.ICON, new ItemStack(Material.STONE));
        this.icon = config.getItemStack(path + Constants.ICON);
    }

    public ShopProductContent(String key, String contentKey, String material, String priceBuy, String priceSell, String title) {
        super(key, priceBuy, priceSell, title);
        this.contentKey = contentKey;
        this.content = DefaultContentService.getInstance().getContent(contentKey);
        // Here the icon is built from a material name rather than from a stored item stack.
        this.icon = new ItemStack(Material.getMaterial(material));
    }

    @Override
    public void setProduct(BukkitConfig config, String contentKey) {
        super.setProduct(config, contentKey);
        this.contentKey = contentKey;
        // Re-resolves the content, so give uses the new key and not only the saved config value.
        this.content = DefaultContentService.getInstance().getContent(contentKey);
    }

    @Override
    public void save(BukkitConfig config) {
        super.save(config);
        // Adds the content key and icon to the shared price and title fields.
        config.set(path + Constants.PRODUCT, contentKey);
        config.set(path + Constants.ICON, icon);
    }

    @Override
    public ItemStack getIcon() {
        return icon;
    }

    @Override
    public void click(Session session, GuiClickEvent event) {
        int amount = 1;

        // Shift-click leaves the amount to the selection gui, passing this product and the buy
        // action as session metadata.
        if (event.getInventoryClickEvent().isShiftClick()) {
            session.setMetadata("product_select_amount", this);
            session.setMetadata("shop-action", "buy");
            DefaultNewGuiService.getInstance().openIndividualGui(session, IndividualGuiMenuShopProductSelectAmount.class);
            return;
        }
        tryBuy(session, amount);

    }

    @Override
    public void tryBuy(Session session, int amount) {
        // The price scales linearly: price-buy 50 and amount 4 try to take 200 coins; if that
        // fails, nothing is given and a refusal sound plays.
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
    public void give(Session session, int amount){
        // Gives the content once per unit, so amount 0 delivers nothing but still shows the
        // purchase message and plays the sound.
        for (int i = 0; i < amount; i++) {
            content.give(session.getId());
        }
        PlayerUtils.sendActionBar(session, Message.getTranslation("blockshop.action_bar.товар_куплен", session.getLang()), 1);
        session.getPlayer().playSound(session.getPlayer().getLocation(), Sound.ENTITY_ENDER_DRAGON_FLAP, 1, 1);

        // Each content purchase raises the shop-wide multipliers by 0.0001.
        ShopService.getInstance().increaseMultipliers(0.0001);
    }

    public Content getContent() {
        return content;
    }
}

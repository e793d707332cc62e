/*
 * Registers the shop GUIs with GuiService, loads categories and donate products from config into
 * static lists, and handles the chat step in which a player types a purchase amount. onInit stores
 * the instance, registers four GUI ids and then loads. Each loader clears its list first, so a
 * reload replaces the contents instead of appending. The chat handler acts only when the session
 * carries "product_select_amount" metadata. It either reopens the amount GUI with the typed number
 * or returns the player to the category GUI.
 */
package net.drasavel.bukkit.service.shop.guishop;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.GuiService;
import net.drasavel.bukkit.service.shop.ShopDonateProduct;
import net.drasavel.bukkit.service.shop.ShopProduct;
import net.drasavel.bukkit.service.shop.ShopService;
import net.drasavel.bukkit.service.shop.guishop.gui.IndividualGuiMenuShop;
import net.drasavel.bukkit.service.shop.guishop.gui.IndividualGuiMenuShopCategory;
import net.drasavel.bukkit.service.shop.guishop.gui.IndividualGuiMenuShopDonate;
import net.drasavel.bukkit.service.shop.guishop.gui.IndividualGuiMenuShopProductSelectAmount;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.RegexProfile;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@RegexProfile({"survival.*", "skyblock.*"})
@Service
public class GuiShopService extends BukkitConfigurableService implements Listener {

    private static final Logger log = Logger.getLogger(GuiShopService.class.getName());
    // This is set in onInit and stays null until then.
    private static GuiShopService instance;

    @Autowired
    private GuiService guiService;
    @Autowired
    private ShopService shopService;

    // These are static, so the lists are shared through the static getters, and each load refills
    // the same list objects.
    private static final List<CategoryShop> categories = new ArrayList<>();
    private static final List<ShopDonateProduct> donateProducts = new ArrayList<>();

    @PostConstruct
    public void onInit() {
        instance = this;
        guiService.registerGuiPages("shopgui", IndividualGuiMenuShop::new);
        guiService.registerGui("shopguicategory", IndividualGuiMenuShopCategory::new);
        guiService.registerGui("shopdonate", IndividualGuiMenuShopDonate::new);
        guiService.registerGui("shopguiproductselectamount", IndividualGuiMenuShopProductSelectAmount::new);
        this.onEnable();
    }

    @Override
    public void afterConfigReload() {
        // onDisable is empty, so running it after onEnable changes nothing.
        this.onEnable();
        this.onDisable();
    }

    public void onEnable() {
        this.initShop(this.getConfig());
        this.initDonateShop(this.getConfig());
    }

    private void initShop(BukkitConfig config) {
        this.categories.clear();
        for (String key : config.getKeys("categories")) {
            try {
                // A category that throws while loading is logged and skipped; the others still
                // load in config order.
                CategoryShop category = new CategoryShop(config, "categories." + key + ".");
                this.categories.add(category);
            } catch (Exception e) {
                log.severe("Ошибка при загрузке категории для GuiShop '" + key + "'.");
                e.printStackTrace();
            }
        }
    }

    private void initDonateShop(BukkitConfig config) {
        this.donateProducts.clear();
        for (String key : config.getKeys("donate-products")) {
            ShopDonateProduct product;
            try {
                // A key with no donate product is printed and skipped instead of adding null to
                // the list.
                product = ShopService.getInstance().getDonateProducts().get(key);
                if (product == null) {
                    System.out.println("Один из загружаемых GuiShop Продуктов = null: " + key);
                    continue;
                }
                this.donateProducts.add(product);
            } catch (Exception e) {
                System.out.println("Ошибка при загрузке продукта для GuiShop '" + key + "'.");
                e.printStackTrace();
            }
        }
    }

    @PreDestroy
    public void onDisable() {

    }

    // LOWEST priority runs this before other chat handlers, so a typed amount is cancelled before
    // they see it. The event can fire asynchronously, so GUI calls are passed to Scheduler.run
    // rather than made here.
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChatEvent(AsyncPlayerChatEvent event) {
        Session session = Session.getSession(event.getPlayer());
        String msg = event.getMessage();
        // The metadata is removed first, so any message ends the pending selection unless it is
        // stored again in the else branch.
        if (session.hasMetadata("product_select_amount")) {
            ShopProduct shopProduct = session.removeMetadata("product_select_amount", ShopProduct.class);
            if (shopProduct != null) {
                // A message starting with "отмена" or "cancel", or any text that is not one to
                // nine digits (so it fits an int), ends the selection.
                if (msg.toLowerCase().startsWith("отмена") || msg.toLowerCase().startsWith("cancel") || !msg.matches("^[0-9]{1,9}")) {
                    session.sendTranslation("shop.chat.select_amount.cancel");
                    Scheduler.run(() ->
                            guiService.openGui(session, "shopguicategory")
                    );
                } else {
                    // Stores the product again along with the parsed amount, so that the reloaded
                    // amount GUI can read both. For example, "25" gives 25, while a ten-digit
                    // "1234567890" fails the pattern and cancels.
                    session.setMetadata("product_select_amount", shopProduct);
                    session.setMetadata("chat_select_amount", Integer.parseInt(msg));
                    Scheduler.run(() -> guiService.reloadAndOpenGui(session, "shopguiproductselectamount"));
                }
                // The message is kept out of chat only when a product was pending; otherwise it
                // passes through.
                event.setCancelled(true);
            }
        }
    }

    public static GuiShopService getInstance() {
        return instance;
    }

    public GuiService getGuiService() {
        return guiService;
    }

    public static List<CategoryShop> getCategories() {
        return categories;
    }

    public static List<ShopDonateProduct> getDonateProducts() {
        return donateProducts;
    }
}

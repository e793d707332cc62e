/*
 * Registers the shop menus with both GUI services and loads the categories and donate products
 * from this service's config into static lists. It also listens to chat for the amount a player
 * types after picking a product. onInit stores the static instance, registers the menus, then
 * fills the lists, and a config reload refills them. The chat handler consumes
 * "product_select_amount" session metadata set elsewhere, and hands the parsed number to the
 * amount-selection menu as "chat_select_amount". The service is active only under profiles
 * matching the survival or skyblock patterns.
 */
package net.drasavel.bukkit.service.gamesystems.shop.guishop;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.service.gamesystems.guisystem.service.DefaultNewGuiService;
import net.drasavel.bukkit.service.gamesystems.guisystem.service.NewGuiService;
import net.drasavel.bukkit.service.gamesystems.shop.ShopDonateProduct;
import net.drasavel.bukkit.service.gamesystems.shop.ShopProduct;
import net.drasavel.bukkit.service.gamesystems.shop.ShopService;
import net.drasavel.bukkit.service.gamesystems.shop.guishop.gui.IndividualGuiMenuShop;
import net.drasavel.bukkit.service.gamesystems.shop.guishop.gui.IndividualGuiMenuShopDonate;
import net.drasavel.bukkit.service.gamesystems.shop.guishop.gui.IndividualGuiMenuShopProductSelectAmount;
import net.drasavel.bukkit.service.gamesystems.shop.guishop.gui.SingletonGuiMenuShopCategory;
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
    // Set in onInit; getInstance returns null before this bean is initialised.
    private static GuiShopService instance;


    @Autowired
    private GuiService guiService;
    @Autowired
    private NewGuiService newGuiService;
    @Autowired
    private ShopService shopService;


    // Static lists shared through the static getters. Each load clears and refills them in place,
    // so anyone holding a list sees the new contents after a reload.
    private static final List<CategoryShop> categories = new ArrayList<>();
    private static final List<ShopDonateProduct> donateProducts = new ArrayList<>();


    @PostConstruct
    public void onInit() {
        instance = this;

        // The menus are registered before onEnable loads data, so they exist by the time any
        // category list is filled.
        newGuiService.registerIndividualGuiPages(IndividualGuiMenuShop.class, IndividualGuiMenuShop::new);
        newGuiService.registerSingletonGui(SingletonGuiMenuShopCategory.class, SingletonGuiMenuShopCategory::new);
        guiService.registerGui("shopdonate", IndividualGuiMenuShopDonate::new);

        newGuiService.registerIndividualGui(IndividualGuiMenuShopProductSelectAmount.class,
                IndividualGuiMenuShopProductSelectAmount::new);

        onEnable();
    }

    @Override
    public void afterConfigReload() {
        // onEnable rebuilds both lists from the reloaded config; onDisable has an empty body here.
        onEnable();
        onDisable();
    }

    public void onEnable() {
        initShop(getConfig());
        initDonateShop(getConfig());
    }

    // Each key under "categories" becomes a CategoryShop read from the prefix "categories.<key>.".
    // A category whose constructor throws is logged as severe and left out.
    private void initShop(BukkitConfig config) {
        categories.clear();
        for (String key : config.getKeys("categories")) {
            try {
                CategoryShop category = new CategoryShop(config, "categories." + key + ".");

                categories.add(category);
            } catch (Exception e) {
                log.severe("Ошибка при загрузке категории для GuiShop '" + key + "'.");
                e.printStackTrace();
            }
        }
    }

    // Keys under "donate-products" are resolved through ShopService's donate product map, in
    // config key order. A key with no matching product is printed and skipped, so the list holds
    // no null entries.
    private void initDonateShop(BukkitConfig config) {
        donateProducts.clear();
        for (String key : config.getKeys("donate-products")) {
            try {
                ShopDonateProduct product = ShopService.getInstance().getDonateProducts().get(key);
                if(product == null) {
                    System.out.println("Один из загружаемых GuiShop Продуктов = null: " + key);
                    continue;
                }

                donateProducts.add(product);
            } catch (Exception e) {
                System.out.println("Ошибка при загрузке продукта для GuiShop '" + key + "'.");
                e.printStackTrace();
            }
        }
    }

    @PreDestroy
    public void onDisable() {

    }

    // Handles the amount typed in chat after a product was chosen in the shop menu
    @EventHandler(priority = EventPriority.LOWEST)
    public void onChatEvent(AsyncPlayerChatEvent event) {
        // LOWEST priority makes this handler run before handlers of higher priority for the same
        // chat event.
        Session session = Session.getSession(event.getPlayer());

        String msg = event.getMessage();

        if(session.hasMetadata("product_select_amount")){
            // Removing the metadata means only the first message after choosing a product is read
            // as an amount.
            ShopProduct shopProduct = session.removeMetadata("product_select_amount", ShopProduct.class);
            if(shopProduct != null){

                // A reply starting with "отмена" or "cancel" (in any case), or one that is not a
                // whole number fitting an int, cancels and reopens the category menu.
                if(msg.toLowerCase().startsWith("отмена") ||
                        msg.toLowerCase().startsWith("cancel") ||
                        !isAmount(msg)){

                    session.sendTranslation("shop.chat.select_amount.cancel");
                    // The category menu is opened through Scheduler.run rather than inline from
                    // the chat handler.
                    Scheduler.run(() -> newGuiService.openSingletonGui(session, SingletonGuiMenuShopCategory.class));
                } else {
                    // The product is put back beside the typed amount, so the amount menu can read
                    // both when it reloads.
                    session.setMetadata("product_select_amount", shopProduct);
                    session.setMetadata("chat_select_amount", Integer.parseInt(msg));

                    Scheduler.run(() -> DefaultNewGuiService.getInstance().reloadAndOpenGui(session,
                            IndividualGuiMenuShopProductSelectAmount.class));
                }

                // The message is cancelled only when a product was pending, so the typed amount or
                // cancel word is not broadcast as chat.
                event.setCancelled(true);
            }
        }
    }

    // Accepts only digits that fit an int. "42" and "007" pass. "-5", "12a" and "" fail the regex.
    // "99999999999" passes the regex but overflows parseInt, so it returns false.
    private static boolean isAmount(String msg) {
        if (!msg.matches("^[0-9]+")) {
            return false;
        }
        try {
            Integer.parseInt(msg);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    public static GuiShopService getInstance() {
        return instance;
    }

    public GuiService getGuiService() {
        return guiService;
    }

    public NewGuiService getNewGuiService() {
        return newGuiService;
    }

    public static List<CategoryShop> getCategories() {
        return categories;
    }

    public static List<ShopDonateProduct> getDonateProducts() {
        return donateProducts;
    }
}

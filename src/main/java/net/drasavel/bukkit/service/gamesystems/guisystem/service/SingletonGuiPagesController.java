/*
 * Holds one shared instance of each paged single-instance GUI, built lazily from a registered
 * creator and reused for all players. Opening resolves the class key, builds and caches the
 * instance on first use, then asks it to open the requested page for the session. A null build is
 * reported through the GUI service. Clicks go to the page the clicking player has open in the
 * matching GUI. Reloading removes the cached instance and closes it for anyone viewing one of its
 * pages.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem.service;

import java.util.Collection;
import java.util.HashMap;
import java.util.function.Function;
import java.util.logging.Logger;

import lombok.Getter;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.guisystem.SingletonGuiPages;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;

public class SingletonGuiPagesController {

    private static final Logger log = Logger.getLogger(SingletonGuiPagesController.class.getName());

    private DefaultNewGuiService guiService;
    @Getter
    private final HashMap<String, Function<String, SingletonGuiPages>> registeredSingletonMenuPages = new HashMap<>();
    @Getter
    private final HashMap<String, SingletonGuiPages> createdSingletonMenuPages = new HashMap<>();


    public SingletonGuiPagesController(DefaultNewGuiService guiService) {
        this.guiService = guiService;
    }

    public void registerSingletonGuiPages(Class<? extends SingletonGuiPages> clazz, Function<String, SingletonGuiPages> creator) {
        registerSingletonGuiPages(DefaultNewGuiService.getKeyByClass(clazz), creator);
    }

    /**
     * Replacing a creator does not touch an already cached instance; reloadGui must drop it before
     * the new creator is used.
     */
    private void registerSingletonGuiPages(String key, Function<String, SingletonGuiPages> creator) {
        registeredSingletonMenuPages.put(key, creator);
    }

    public void openSingletonGuiPages(Session session, Class<? extends SingletonGuiPages> clazz) {
        // Without an explicit page, the GUI opens at the first page, index 0.
        openSingletonGuiPages(session, DefaultNewGuiService.getKeyByClass(clazz), 0);
    }

    public void openSingletonGuiPages(Session session, Class<? extends SingletonGuiPages> clazz, int page) {
        openSingletonGuiPages(session, DefaultNewGuiService.getKeyByClass(clazz), page);
    }

    public void openSingletonGuiPages(Session session, String key, int page) {
        // Keys never registered are ignored silently, with no error report.
        if (registeredSingletonMenuPages.containsKey(key)) {
            // Открываем сохраненную копию, либо создаем новую
            SingletonGuiPages guiMenuToOpen = createdSingletonMenuPages.get(key);
            if (guiMenuToOpen == null) {
                guiMenuToOpen = createSingletonGuiPages(key);
            }
            if (guiMenuToOpen != null) {
                // The page index is passed through unchecked; what an out-of-range page does is
                // decided by openPage.
                guiMenuToOpen.openPage(session, page);
            } else {
                // Информируем о возникшей ошибке
                guiService.errorOpenGui(session, key);
            }
        }
    }

    private SingletonGuiPages createSingletonGuiPages(String key) {
        Function<String, SingletonGuiPages> creator = registeredSingletonMenuPages.get(key);
        if (creator == null) {
            log.warning("SingletonGui не зарегистрирован: `" + key + "`");
            return null;
        }

        SingletonGuiPages newGui = creator.apply(key);
        if (newGui != null) {
            createdSingletonMenuPages.put(key, newGui);
        }

        return newGui;
    }

    public void onClickEvent(InventoryClickEvent event) {
        // getWhoClicked returns a HumanEntity, so this cast throws ClassCastException for any
        // clicker that is not a Player.
        Player player = (Player) event.getWhoClicked();
        for (SingletonGuiPages gui : getCreatedSingletonMenuPages().values()) {
            // Only the page this player currently has open in each cached GUI is compared. The
            // first GUI whose page menu, in any language, uses the clicked inventory receives the
            // event, and the search stops there.
            if (gui.getOpenPage(player).getLangGuiMenuMap().values().stream().anyMatch(guiMenu -> guiMenu.getInventory().equals(event.getInventory()))) {
                System.out.println("Найдено ГУИ, в котором произошло нажатие: " + gui);
                gui.getOpenPage(player).onInventoryClickEvent(event);
                return;
            }
        }
    }

    public void reloadGui(String key) {
        if (registeredSingletonMenuPages.containsKey(key)) {
            SingletonGuiPages gui = createdSingletonMenuPages.remove(key);
            if (gui == null) {
                return;
            }
            Collection<Session> sessions = Session.getSessions();
            // Sessions with no open page in this GUI are skipped before their top inventory is
            // compared with that page's menu for their language.
            sessions.stream().filter(session -> gui.getOpenPage(session) != null && session.getPlayer().getOpenInventory().getTopInventory().equals(gui.getOpenPage(session).getLangGuiMenuMap().get(session.getLang()).getInventory())).forEach(session -> session.getPlayer().closeInventory());
        }
    }
}

/*
 * Keeps one shared instance of each single-instance GUI, built lazily from a registered creator
 * and reused for every player who opens it. Opening resolves the class key, builds and caches the
 * instance on first use, and reports a null build through the GUI service. Clicks go to the cached
 * GUI that owns the clicked inventory. Reloading drops the cached instance and closes it for its
 * viewers, so the next open builds a fresh one.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem.service;

import java.util.Collection;
import java.util.HashMap;
import java.util.function.Function;
import java.util.logging.Logger;

import lombok.Getter;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.guisystem.SingletonGui;

import org.bukkit.event.inventory.InventoryClickEvent;

public class SingletonGuiController {

    private static final Logger log = Logger.getLogger(SingletonGuiController.class.getName());

    private DefaultNewGuiService guiService;
    @Getter
    private final HashMap<String, Function<String, SingletonGui>> registeredSingletonMenu = new HashMap<>();
    @Getter
    private final HashMap<String, SingletonGui> createdSingletonMenu = new HashMap<>();


    public SingletonGuiController(DefaultNewGuiService guiService) {
        this.guiService = guiService;
    }

    public void registerSingletonGui(Class<? extends SingletonGui> clazz, Function<String, SingletonGui> creator) {
        registerSingletonGui(DefaultNewGuiService.getKeyByClass(clazz), creator);
    }

    /**
     * Re-registering a key replaces the creator but leaves any cached instance in place, so the
     * old GUI keeps opening until reloadGui drops it.
     */
    private void registerSingletonGui(String key, Function<String, SingletonGui> creator) {
        registeredSingletonMenu.put(key, creator);
    }

    public void openSingletonGui(Session session, Class<? extends SingletonGui> clazz) {
        openSingletonGui(session, DefaultNewGuiService.getKeyByClass(clazz));
    }

    public void openSingletonGui(Session session, String key) {
        // A key that was never registered is ignored without any message.
        if (registeredSingletonMenu.containsKey(key)) {
            // Открываем сохраненную копию, либо создаем новую
            SingletonGui guiMenuToOpen = createdSingletonMenu.get(key);
            if (guiMenuToOpen == null) {
                guiMenuToOpen = createSingletonGui(key);
            }
            if (guiMenuToOpen != null) {
                guiMenuToOpen.open(session.getPlayer());
            } else {
                // Информируем о возникшей ошибке
                guiService.errorOpenGui(session, key);
            }
        }
    }

    private SingletonGui createSingletonGui(String key) {
        Function<String, SingletonGui> creator = registeredSingletonMenu.get(key);
        if (creator == null) {
            log.warning("SingletonGui не зарегистрирован: `" + key + "`");
            return null;
        }

        SingletonGui newGui = creator.apply(key);
        if (newGui != null) {
            createdSingletonMenu.put(key, newGui);
        }

        return newGui;
    }

    public void onClickEvent(InventoryClickEvent event) {
        // The first cached GUI whose menu, in any language, uses the clicked inventory handles the
        // event. A click that matches none is ignored.
        for (SingletonGui gui : createdSingletonMenu.values()) {
            if (gui.getLangGuiMenuMap().values().stream().anyMatch(guiMenu -> guiMenu.getInventory().equals(event.getInventory()))) {
                gui.onInventoryClickEvent(event);
                return;
            }
        }
    }

    public void reloadGui(String key) {
        if (registeredSingletonMenu.containsKey(key)) {
            SingletonGui gui = createdSingletonMenu.remove(key);
            if (gui == null) {
                return;
            }
            Collection<Session> sessions = Session.getSessions();
            // Only players whose top inventory is this GUI's menu for their own language are
            // closed.
            sessions.stream().filter(session -> session.getPlayer().getOpenInventory().getTopInventory().equals(gui.getLangGuiMenuMap().get(session.getLang()).getInventory())).forEach(session -> session.getPlayer().closeInventory());
        }
    }
}

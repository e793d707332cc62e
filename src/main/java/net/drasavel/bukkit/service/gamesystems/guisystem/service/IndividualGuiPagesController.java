/*
 * Does for paged individual GUIs what the individual controller does for single ones: a registry
 * of creators keyed by lower-cased class name, plus a per-session instance list kept under its own
 * metadata key, "player-page-guis". Open and load share the same lookup-then-create path, but only
 * open shows the GUI. Events are matched against the inventory of the page that is currently open,
 * not the whole GUI. Reloading closes the viewer's inventory and drops the cached instance, and it
 * does not reopen anything.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem.service;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.logging.Logger;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.guisystem.IndividualGuiPages;
import net.drasavel.bukkit.util.Scheduler;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;

public class IndividualGuiPagesController {

    private static final Logger log = Logger.getLogger(IndividualGuiPagesController.class.getName());

    private DefaultNewGuiService guiService;

    private final HashMap<String, BiFunction<String, Session, IndividualGuiPages>> registeredIndividualMenuPages = new HashMap<>();

    public IndividualGuiPagesController(DefaultNewGuiService guiService) {
        this.guiService = guiService;
    }

    public void registerIndividualGuiPages(Class<? extends IndividualGuiPages> clazz, BiFunction<String, Session, IndividualGuiPages> creator) {
        registerIndividualGuiPages(DefaultNewGuiService.getKeyByClass(clazz), creator);
    }

    private void registerIndividualGuiPages(String key, BiFunction<String, Session, IndividualGuiPages> creator) {
        registeredIndividualMenuPages.put(key, creator);
    }

    public IndividualGuiPages openIndividualGuiPages(Session session, Class<? extends IndividualGuiPages> clazz) {
        return openIndividualGuiPages(session, DefaultNewGuiService.getKeyByClass(clazz));
    }

    public IndividualGuiPages loadIndividualGuiPages(Session session, Class<? extends IndividualGuiPages> clazz) {
        return loadIndividualGuiPages(session, DefaultNewGuiService.getKeyByClass(clazz));
    }

    /**
     * Returns the shown instance. It returns null both for an unregistered key, which produces no
     * log, and for a creator that returned null, which is reported through errorOpenGui.
     */
    public IndividualGuiPages openIndividualGuiPages(Session session, String key) {
        if (registeredIndividualMenuPages.containsKey(key)) {
            IndividualGuiPages guiMenuToOpen = getPlayerCreatedIndividualGuiPages(session, key);
            if (guiMenuToOpen == null) {
                guiMenuToOpen = createIndividualGuiPages(session, key);
            }
            if (guiMenuToOpen != null) {
                guiMenuToOpen.open();
            } else {
                guiService.errorOpenGui(session, key);
            }
            return guiMenuToOpen;
        }
        return null;
    }

    /**
     * Gets or builds the player's instance without calling open, so a caller can prepare the
     * instance before showing it. The null cases are the same as in openIndividualGuiPages.
     */
    public IndividualGuiPages loadIndividualGuiPages(Session session, String key) {
        if (registeredIndividualMenuPages.containsKey(key)) {
            IndividualGuiPages guiMenu = getPlayerCreatedIndividualGuiPages(session, key);
            if (guiMenu == null) {
                guiMenu = createIndividualGuiPages(session, key);
            }
            if (guiMenu == null) {
                guiService.errorOpenGui(session, key);
            }
            return guiMenu;
        }
        return null;
    }

    private IndividualGuiPages getPlayerCreatedIndividualGuiPages(Session session, String key) {
        List<IndividualGuiPages> guiMenus = getPlayerCreatedIndividualsGuisPages(session);
        for (IndividualGuiPages guiMenu : guiMenus) {
            if (guiMenu.getKey().equals(key)) {
                return guiMenu;
            }
        }
        return null;
    }

    private IndividualGuiPages createIndividualGuiPages(Session session, String key) {
        BiFunction<String, Session, IndividualGuiPages> creator = registeredIndividualMenuPages.get(key);
        if (creator == null) {
            log.warning("IndividualGuiPages не зарегистрирован: `" + key + "`");
            return null;
        }
        IndividualGuiPages newGui = creator.apply(key, session);
        if (newGui != null) {
            getPlayerCreatedIndividualsGuisPages(session).add(newGui);
        }
        return newGui;
    }

    protected List<IndividualGuiPages> getPlayerCreatedIndividualsGuisPages(Player player) {
        return getPlayerCreatedIndividualsGuisPages(Session.getSession(player));
    }

    /**
     * This list is kept apart from the "player-guis" list of single individual GUIs, so the same
     * key can be cached in both.
     */
    private List<IndividualGuiPages> getPlayerCreatedIndividualsGuisPages(Session session) {
        List<IndividualGuiPages> guiMenus = (List<IndividualGuiPages>) session.getMetadata("player-page-guis");
        if (guiMenus == null) {
            guiMenus = new LinkedList<>();
            session.setMetadata("player-page-guis", guiMenus);
        }
        return guiMenus;
    }

    /**
     * Only the open page's inventory is compared, so clicks in any other page of the same GUI are
     * not routed here. The click is handed to that page, not to the paged container.
     */
    public void onClickEvent(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();
        for (IndividualGuiPages gui : getPlayerCreatedIndividualsGuisPages(player)) {
            if (gui.getOpenPage().getGuiInventory().getInventory().equals(event.getInventory())) {
                gui.getOpenPage().onInventoryClickEvent(event);
                return;
            }
        }
    }

    /**
     * The removal is followed by an immediate return, which keeps the for-each loop from throwing
     * ConcurrentModificationException.
     */
    public void onCloseEvent(InventoryCloseEvent event) {
        Player player = (Player) event.getPlayer();
        List<IndividualGuiPages> createdGuis = getPlayerCreatedIndividualsGuisPages(player);
        for (IndividualGuiPages gui : createdGuis) {
            if (gui.getOpenPage().getGuiInventory().getInventory().equals(event.getInventory())) {
                if (gui.isUnloadOnClose()) {
                    createdGuis.remove(gui);
                }
                return;
            }
        }
    }

    public void reloadGui(String key) {
        if (registeredIndividualMenuPages.containsKey(key)) {
            Collection<Session> sessions = Session.getSessions();
            sessions.forEach(session -> removePlayerIndividualGuiPages(session, key));
        }
    }

    /**
     * The close is scheduled for every session holding this key, whether or not the player is
     * viewing that GUI. The removal itself happens immediately.
     */
    private void removePlayerIndividualGuiPages(Session session, String key) {
        List<IndividualGuiPages> guiMenus = getPlayerCreatedIndividualsGuisPages(session);
        // Iterate over a copy: the list is changed inside the loop
        for (IndividualGuiPages guiMenu : new ArrayList<>(guiMenus)) {
            if (guiMenu.getKey().equals(key)) {
                Scheduler.run(() -> session.getPlayer().closeInventory());
                guiMenus.remove(guiMenu);
            }
        }
    }

    /**
     * Does the same as reloadGui(String), but for one session only. It is a no-op when the class's
     * key is not registered.
     */
    public void reloadGui(Class<? extends IndividualGuiPages> clazz, Session session) {
        if (registeredIndividualMenuPages.containsKey(DefaultNewGuiService.getKeyByClass(clazz))) {
            removePlayerIndividualGuiPages(session, DefaultNewGuiService.getKeyByClass(clazz));
        }
    }
}

/*
 * Keeps a registry of creators for individual GUIs, keyed by lower-cased class name, and a list of
 * built instances for each player, stored in the session metadata. Opening a key reuses the
 * player's cached instance if there is one; otherwise the creator builds a new instance and adds
 * it to that list. Click and close events find the player's GUI by matching its inventory.
 * Reloading drops the cached instances, so the creator runs again on the next open.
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
import net.drasavel.bukkit.service.gamesystems.guisystem.IndividualGui;
import net.drasavel.bukkit.util.Scheduler;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public class IndividualGuiController {

    private static final Logger log = Logger.getLogger(IndividualGuiController.class.getName());

    private DefaultNewGuiService guiService;

    /**
     * Maps each key to the creator that builds a GUI from the key and the session. Registering a
     * key again replaces its creator; it does not affect instances already cached in sessions.
     */
    private final HashMap<String, BiFunction<String, Session, IndividualGui>> registeredIndividualMenu = new HashMap<>();

    public IndividualGuiController(DefaultNewGuiService guiService) {
        this.guiService = guiService;
    }

    public void registerIndividualGui(Class<? extends IndividualGui> clazz, BiFunction<String, Session, IndividualGui> creator) {
        registerIndividualGui(DefaultNewGuiService.getKeyByClass(clazz), creator);
    }

    private void registerIndividualGui(String key, BiFunction<String, Session, IndividualGui> creator) {
        registeredIndividualMenu.put(key, creator);
    }

    public void openIndividualGui(Session session, Class<? extends IndividualGui> clazz) {
        openIndividualGui(session, DefaultNewGuiService.getKeyByClass(clazz));
    }

    /**
     * A key that is not registered is ignored without any log. A registered key whose creator
     * returns null is reported through errorOpenGui.
     */
    public void openIndividualGui(Session session, String key) {
        if (registeredIndividualMenu.containsKey(key)) {
            IndividualGui guiMenuToOpen = getPlayerCreatedIndividualGui(session, key);
            if (guiMenuToOpen == null) {
                guiMenuToOpen = createIndividualGui(session, key);
            }
            if (guiMenuToOpen != null) {
                guiMenuToOpen.open();
            } else {
                guiService.errorOpenGui(session, key);
            }
        }
    }

    private IndividualGui getPlayerCreatedIndividualGui(Session session, String key) {
        List<IndividualGui> guiMenus = getPlayerCreatedIndividualsGuis(session);
        for (IndividualGui guiMenu : guiMenus) {
            if (guiMenu.getKey().equals(key)) {
                return guiMenu;
            }
        }
        return null;
    }

    protected List<IndividualGui> getPlayerCreatedIndividualsGuis(Player player) {
        return getPlayerCreatedIndividualsGuis(Session.getSession(player));
    }

    /**
     * The list is created lazily under the session metadata key "player-guis" and lives as long as
     * the session. The cast is unchecked, so anything else stored under that name would fail only
     * when its elements are read.
     */
    private List<IndividualGui> getPlayerCreatedIndividualsGuis(Session session) {
        List<IndividualGui> guiMenus = (List<IndividualGui>) session.getMetadata("player-guis");
        if (guiMenus == null) {
            guiMenus = new LinkedList<>();
            session.setMetadata("player-guis", guiMenus);
        }
        return guiMenus;
    }

    /**
     * The callers have already checked containsKey, so this warning fires only for a key that was
     * registered with a null creator.
     */
    private IndividualGui createIndividualGui(Session session, String key) {
        BiFunction<String, Session, IndividualGui> creator = registeredIndividualMenu.get(key);
        if (creator == null) {
            log.warning("IndividualGui не зарегистрирован: `" + key + "`");
            return null;
        }
        // The instance is cached only when the creator returns one, so a failing creator is
        // retried on every open.
        IndividualGui newGui = creator.apply(key, session);
        if (newGui != null) {
            getPlayerCreatedIndividualsGuis(session).add(newGui);
        }
        return newGui;
    }

    /**
     * Compares against event.getInventory(), the top inventory of the view. Only the first
     * matching GUI in the player's list handles the click.
     */
    public void onClickEvent(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();
        for (IndividualGui gui : getPlayerCreatedIndividualsGuis(player)) {
            if (gui.getGuiInventory().getInventory().equals(event.getInventory())) {
                gui.onInventoryClickEvent(event);
                return;
            }
        }
    }

    /**
     * The method removes the element inside the for-each loop and then returns at once. The return
     * is needed: going on to iterate after the removal would throw
     * ConcurrentModificationException.
     */
    public void onCloseEvent(InventoryCloseEvent event) {
        Player player = (Player) event.getPlayer();
        List<IndividualGui> createdGuis = getPlayerCreatedIndividualsGuis(player);
        for (IndividualGui gui : createdGuis) {
            if (gui.getGuiInventory().getInventory().equals(event.getInventory())) {
                if (gui.isUnloadOnClose()) {
                    createdGuis.remove(gui);
                }
                return;
            }
        }
    }

    /**
     * Clears the key from every online session, so any later open rebuilds the GUI through its
     * creator.
     */
    public void reloadGui(String key) {
        if (registeredIndividualMenu.containsKey(key)) {
            Collection<Session> sessions = Session.getSessions();
            sessions.forEach(session -> removePlayerIndividualGui(session, key));
        }
    }

    public void reloadGui(Class<? extends IndividualGui> clazz, Session session) {
        if (registeredIndividualMenu.containsKey(DefaultNewGuiService.getKeyByClass(clazz))) {
            removePlayerIndividualGui(session, DefaultNewGuiService.getKeyByClass(clazz));
        }
    }

    /**
     * For each cached GUI with this key, the player's inventory is closed and the GUI they were
     * viewing is reopened on the scheduler. The reopened GUI may be a different individual GUI
     * from the one removed.
     */
    private void removePlayerIndividualGui(Session session, String key) {
        List<IndividualGui> guiMenus = getPlayerCreatedIndividualsGuis(session);
        // Iterate over a copy: the list is changed inside the loop
        for (IndividualGui guiMenu : new ArrayList<>(guiMenus)) {
            if (guiMenu.getKey().equals(key)) {
                // The open GUI is looked up before the removal. If the removed GUI is the one on
                // screen, it is still found and can be reopened as a new instance.
                IndividualGui openedGui = getOpenGui(session);
                guiMenus.remove(guiMenu);
                if (openedGui != null) {
                    Scheduler.run(() -> {
                        session.getPlayer().closeInventory();
                        openIndividualGui(session, openedGui.getClass());
                    });
                }
            }
        }
    }

    /**
     * Matches the top inventory of the player's open view against that player's cached individual
     * GUIs. It returns null if no view, no top inventory or no match is found.
     */
    public IndividualGui getOpenGui(Session session) {
        InventoryView view = session.getPlayer().getOpenInventory();
        if (view == null) {
            return null;
        }
        Inventory inventory = view.getTopInventory();
        if (inventory == null) {
            return null;
        }
        IndividualGui guiMenuCurrent = null;
        for (IndividualGui guiMenu : getPlayerCreatedIndividualsGuis(session)) {
            if (guiMenu.getGuiInventory().getInventory().equals(inventory)) {
                guiMenuCurrent = guiMenu;
                break;
            }
        }
        return guiMenuCurrent;
    }

    public HashMap<String, BiFunction<String, Session, IndividualGui>> getRegisteredIndividualMenu() {
        return registeredIndividualMenu;
    }
}

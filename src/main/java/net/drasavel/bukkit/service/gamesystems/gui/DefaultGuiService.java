package net.drasavel.bukkit.service.gamesystems.gui;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.player.confirm.ConfirmService;
import net.drasavel.bukkit.service.player.session.PlayerChangeLangMyEvent;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.Lang;

import org.bukkit.Bukkit;
import org.bukkit.entity.HumanEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryCloseEvent;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Registry of the legacy menus and Bukkit listener that routes inventory events to them.
 *
 * <p>Menus and paged menus built for a session live in its metadata "guis" and "gui-pages" (the
 * first also holds the pages a player opened, see GuiPage.open). A menu dropped by a reload while
 * the player looks at it stays in "guis-closing", so its clicks are still cancelled, until its
 * inventory closes. "General" menus are built once and shared by all players.
 */
@Service
public class DefaultGuiService implements GuiService, Listener {

    private static final Logger log = Logger.getLogger(DefaultGuiService.class.getName());

    private static DefaultGuiService instance;

    @Autowired
    private ConfirmService confirmService;

    private final HashMap<String, BiFunction<String, Session, GuiMenu>> registeredGuis = new HashMap<>();
    private final HashMap<String, BiFunction<String, Session, GuiMenuPages>> registeredGuiPages = new HashMap<>();
    private final HashMap<String, Function<String, GuiMenu>> registeredGeneralGuis = new HashMap<>();
    private final HashMap<String, Function<String, GuiMenuPages>> registeredGeneralGuiPages = new HashMap<>();
    private final Map<String, GuiMenu> generalGuis = new HashMap<>();
    private final Map<String, GuiMenuPages> generalGuiPages = new HashMap<>();

    @PostConstruct
    public void onInit() {
        instance = this;
        GuiMenu.setGuiService(this);
        GuiMenuPages.setGuiService(this);
        GeneralGuiMenu.guiService = this;
        GuiItem.guiService = this;
    }

    /**
     * The key of a menu registered by class: the simple name in lower case without a leading
     * "individual", e.g. IndividualGuiMenuLevel gives "guimenulevel".
     */
    public static String getKeyByClass(Class<?> clazz) {
        String key = clazz.getSimpleName().toLowerCase();
        return key.startsWith("individual") ? key.substring("individual".length()) : key;
    }

    private static String normalize(String key) {
        return key.toLowerCase();
    }

    // Registration
    // =========================================================================

    @Override
    public void registerGui(String key, BiFunction<String, Session, GuiMenu> guiBiFunction) {
        registeredGuis.put(normalize(key), guiBiFunction);
    }

    @Override
    public void registerGui(Class<? extends GuiMenu> guiClass, BiFunction<String, Session, GuiMenu> guiBiFunction) {
        registerGui(getKeyByClass(guiClass), guiBiFunction);
    }

    @Override
    public void registerGeneralGui(String key, Function<String, GuiMenu> guiFunctionString) {
        registeredGeneralGuis.put(normalize(key), guiFunctionString);
    }

    @Override
    @Deprecated
    public void registerGuiPages(String key, BiFunction<String, Session, GuiMenuPages> guiBiFunction) {
        registeredGuiPages.put(normalize(key), guiBiFunction);
    }

    @Override
    public void registerGuiPages(Class<? extends GuiMenuPages> guiPagesClass, BiFunction<String, Session, GuiMenuPages> guiBiFunction) {
        registerGuiPages(getKeyByClass(guiPagesClass), guiBiFunction);
    }

    @Override
    public void registerGeneralGuiPages(String key, Function<String, GuiMenuPages> guiFunctionString) {
        registeredGeneralGuiPages.put(normalize(key), guiFunctionString);
    }

    /**
     * Also drops a paged menu registered under the key; built instances are dropped.
     */
    @Override
    public void unregisterGui(String key) {
        Session.getSessions().forEach(session -> reload(session, key, true, true, false));
        registeredGuis.remove(normalize(key));
        registeredGuiPages.remove(normalize(key));
    }

    @Override
    public void unregisterGui(Class<? extends GuiMenu> guiClass) {
        unregisterGui(getKeyByClass(guiClass));
    }

    @Override
    public void unregisterGuiPages(String key) {
        Session.getSessions().forEach(session -> reload(session, key, false, true, false));
        registeredGuiPages.remove(normalize(key));
    }

    @Override
    public void unregisterGuiPages(Class<? extends GuiMenuPages> guiPagesClass) {
        unregisterGuiPages(getKeyByClass(guiPagesClass));
    }

    @Override
    public void unregisterGeneralGuiPages(String key) {
        registeredGeneralGuiPages.remove(normalize(key));
        generalGuiPages.remove(normalize(key));
    }

    @Override
    public HashMap<String, BiFunction<String, Session, GuiMenu>> getRegisteredGuis() {
        return registeredGuis;
    }

    // Lookup
    // =========================================================================

    /**
     * The live list of the session's menus.
     */
    @Override
    public List<GuiMenu> getGuisPlayer(Session session) {
        return session.getMetadata("guis", CopyOnWriteArrayList::new);
    }

    @Override
    public List<GuiMenu> getGuisPlayer(Player player) {
        return getGuisPlayer(Session.getSession(player));
    }

    /**
     * The live list of the session's paged menus.
     */
    @Override
    public List<GuiMenuPages> getPageGuisPlayer(Session session) {
        return session.getMetadata("gui-pages", CopyOnWriteArrayList::new);
    }

    private List<GuiMenu> getClosingGuis(Session session) {
        return session.getMetadata("guis-closing", CopyOnWriteArrayList::new);
    }

    /**
     * The shared menus and those of every session.
     */
    @Override
    public List<GuiMenu> getGuis() {
        List<GuiMenu> guis = new ArrayList<>(generalGuis.values());
        Session.getSessions().forEach(session -> guis.addAll(getGuisPlayer(session)));
        return guis;
    }

    private GuiMenu findGui(Session session, String key) {
        for (GuiMenu gui : getGuisPlayer(session)) {
            if (gui.getKey().equalsIgnoreCase(key)) return gui;
        }
        return null;
    }

    private GuiMenuPages findGuiPages(Session session, String key) {
        for (GuiMenuPages guiPages : getPageGuisPlayer(session)) {
            if (guiPages.key.equalsIgnoreCase(key)) return guiPages;
        }
        return null;
    }

    /**
     * The session's menu for the key, built by its factory on first request (then GuiMenuLoadEvent
     * is called); null when the key is not registered.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends GuiMenu> T getGuiPlayer(Session session, String key) {
        GuiMenu gui = findGui(session, key);
        if (gui == null) {
            BiFunction<String, Session, GuiMenu> creator = registeredGuis.get(normalize(key));
            if (creator == null) return null;
            gui = creator.apply(normalize(key), session);
            if (gui == null) return null;
            getGuisPlayer(session).add(gui);
            callLoadEvent(session, gui);
        }
        return (T) gui;
    }

    private void callLoadEvent(Session session, GuiMenu gui) {
        GuiMenuLoadEvent event = new GuiMenuLoadEvent(session, gui);
        if (Bukkit.isPrimaryThread()) {
            Bukkit.getPluginManager().callEvent(event);
        } else {
            Scheduler.run(() -> Bukkit.getPluginManager().callEvent(event));
        }
    }

    @Override
    public GuiMenu getGuiPlayer(Player player, String key) {
        return getGuiPlayer(Session.getSession(player), key);
    }

    @Override
    public <T extends GuiMenu> T getGuiPlayer(Session session, Class<? extends GuiMenu> guiClass) {
        return getGuiPlayer(session, getKeyByClass(guiClass));
    }

    @Override
    public GuiMenu getGuiPlayer(Player player, Class<? extends GuiMenu> guiClass) {
        return getGuiPlayer(Session.getSession(player), guiClass);
    }

    /**
     * The session's paged menu for the key, built on first request; null when not registered.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends GuiMenuPages> T getGuiPagesPlayer(Session session, String key) {
        // An opened page adds itself to "guis", so that list must exist.
        getGuisPlayer(session);
        GuiMenuPages guiPages = findGuiPages(session, key);
        if (guiPages == null) {
            BiFunction<String, Session, GuiMenuPages> creator = registeredGuiPages.get(normalize(key));
            if (creator == null) return null;
            guiPages = creator.apply(normalize(key), session);
            if (guiPages == null) return null;
            getPageGuisPlayer(session).add(guiPages);
        }
        return (T) guiPages;
    }

    @Override
    public <T extends GuiMenuPages> T getGuiPagesPlayer(Session session, Class<? extends GuiMenuPages> guiPagesClass) {
        return getGuiPagesPlayer(session, getKeyByClass(guiPagesClass));
    }

    /**
     * The shared menu for the key, built on first request; null when not registered.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends GuiMenu> T getGeneralGuiPlayer(Session session, String key) {
        Function<String, GuiMenu> creator = registeredGeneralGuis.get(normalize(key));
        return creator == null ? null : (T) generalGuis.computeIfAbsent(normalize(key), creator);
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T extends GuiMenuPages> T getGeneralGuiPagesPlayer(Session session, String key) {
        getGuisPlayer(session);
        Function<String, GuiMenuPages> creator = registeredGeneralGuiPages.get(normalize(key));
        return creator == null ? null : (T) generalGuiPages.computeIfAbsent(normalize(key), creator);
    }

    @Override
    public boolean isLoadedGui(Session session, String key) {
        return findGui(session, key) != null;
    }

    @Override
    public boolean isLoadedGui(Player player, String key) {
        return isLoadedGui(Session.getSession(player), key);
    }

    /**
     * The session's menu for the key only if it is already built, else null.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends GuiMenu> T getGuiPlayerIsLoad(Session session, String key) {
        return (T) findGui(session, key);
    }

    /**
     * The session's paged menu for the key only if it is already built, else null.
     */
    @SuppressWarnings("unchecked")
    public <T extends GuiMenuPages> T getGuiPagesPlayerIsLoad(Session session, String key) {
        return (T) findGuiPages(session, key);
    }

    private static Inventory getTopInventory(Session session) {
        Player player = session.getPlayer();
        return player == null || player.getOpenInventory() == null ? null : player.getOpenInventory().getTopInventory();
    }

    /**
     * The menu or page whose inventory the player looks at, or null.
     */
    @Override
    public GuiMenu getOpenGui(Session session) {
        return findByInventory(session, getTopInventory(session));
    }

    @Override
    public GuiMenu getOpenGui(Player player) {
        return getOpenGui(Session.getSession(player));
    }

    /**
     * The paged menu one of whose pages the player looks at, or null.
     */
    @Override
    public GuiMenuPages getOpenGuiPages(Session session) {
        Inventory top = getTopInventory(session);
        List<GuiMenuPages> guiPages = new ArrayList<>(getPageGuisPlayer(session));
        guiPages.addAll(generalGuiPages.values());
        for (GuiMenuPages pages : guiPages) {
            if (pages.equals(top, session.getLang())) return pages;
        }
        return null;
    }

    @Override
    public GuiMenuPages getOpenGuiPages(Player player) {
        return getOpenGuiPages(Session.getSession(player));
    }

    /**
     * Any language's inventory of the menu matches, so a menu stays found after the player changed
     * the language.
     */
    private GuiMenu findByInventory(Session session, Inventory inventory) {
        if (inventory == null) return null;
        List<GuiMenu> guis = new ArrayList<>(getGuisPlayer(session));
        guis.addAll(getClosingGuis(session));
        guis.addAll(generalGuis.values());
        for (GuiMenu gui : guis) {
            if (gui.getInventories().containsValue(inventory)) return gui;
        }
        return null;
    }

    // Opening
    // =========================================================================

    /**
     * Opens the menu for the key, or else the paged menu, the shared menu or the shared paged menu
     * registered under it.
     */
    @Override
    public void openGui(Session session, String key) {
        GuiMenu gui = getGuiPlayer(session, key);
        if (gui != null) {
            gui.open(session);
        } else if (registeredGuiPages.containsKey(normalize(key))) {
            openGuiPages(session, key);
        } else if (registeredGeneralGuis.containsKey(normalize(key))) {
            openGeneralGui(session, key);
        } else if (registeredGeneralGuiPages.containsKey(normalize(key))) {
            openGeneralGuiPages(session, key);
        } else {
            log.warning("Игрок " + session.getName() + " попытался открыть гуи '" + key + "', которого нет!");
        }
    }

    /**
     * Opens a menu built outside the registry; it replaces the session's menu with the same key.
     */
    @Override
    public void openGui(Session session, GuiMenu guiMenu) {
        List<GuiMenu> guis = getGuisPlayer(session);
        guis.removeIf(gui -> gui != guiMenu && gui.getKey().equalsIgnoreCase(guiMenu.getKey()));
        if (!guis.contains(guiMenu)) {
            guis.add(guiMenu);
        }
        guiMenu.open(session);
    }

    @Override
    public void openGui(Session session, Class<? extends GuiMenu> guiMenu) {
        openGui(session, getKeyByClass(guiMenu));
    }

    /**
     * Opens the page the session had open last, else the first one.
     */
    @Override
    public void openGuiPages(Session session, String key) {
        GuiMenuPages guiPages = getGuiPagesPlayer(session, key);
        if (guiPages != null) {
            guiPages.open(session);
        } else if (registeredGeneralGuiPages.containsKey(normalize(key))) {
            openGeneralGuiPages(session, key);
        } else {
            log.warning("Игрок " + session.getName() + " попытался открыть гуи '" + key + "', которого нет!");
        }
    }

    @Override
    public void openGuiPages(Session session, Class<? extends GuiMenuPages> guiMenu) {
        openGuiPages(session, getKeyByClass(guiMenu));
    }

    @Override
    public void openGeneralGui(Session session, String key) {
        GuiMenu gui = getGeneralGuiPlayer(session, key);
        if (gui != null) gui.open(session);
    }

    @Override
    public void openGeneralGuiPages(Session session, String key) {
        GuiMenuPages guiPages = getGeneralGuiPagesPlayer(session, key);
        if (guiPages != null) guiPages.open(session);
    }

    // Reloading
    // =========================================================================

    /**
     * Drops the session's registered menus (menus) and paged menus (pages) with the key, all of
     * them for a null key, so they are built anew on next request; menus opened without the
     * registry (e.g. a confirmation) stay. A key naming an opened page ("shop.2") drops only that
     * page. With reopen, what the player was looking at is opened anew on the next tick.
     */
    private void reload(Session session, String key, boolean menus, boolean pages, boolean reopen) {
        Inventory top = getTopInventory(session);
        Lang lang = session.getLang();
        Runnable open = null;
        if (menus) {
            for (GuiMenu gui : getGuisPlayer(session)) {
                if (gui instanceof GuiPage || !registeredGuis.containsKey(normalize(gui.getKey()))
                        || key != null && !gui.getKey().equalsIgnoreCase(key)) continue;
                if (unload(session, gui, top)) {
                    open = () -> openGui(session, gui.getKey());
                }
            }
            GuiMenu gui = key == null ? null : findGui(session, key);
            if (gui instanceof GuiPage) {
                GuiPage page = (GuiPage) gui;
                Map<Integer, GuiPage> built = page.getGuiMenu().getPages().get(lang);
                if (built != null) built.remove(page.getPage(), page);
                if (unload(session, page, top)) {
                    open = () -> page.getGuiMenu().openPage(session, page.getPage());
                }
            }
        }
        if (pages) {
            for (GuiMenuPages guiPages : getPageGuisPlayer(session)) {
                if (key != null && !guiPages.key.equalsIgnoreCase(key)) continue;
                getPageGuisPlayer(session).remove(guiPages);
                for (GuiMenu gui : getGuisPlayer(session)) {
                    if (gui instanceof GuiPage && ((GuiPage) gui).getGuiMenu() == guiPages && unload(session, gui, top)) {
                        int page = ((GuiPage) gui).getPage();
                        open = () -> {
                            GuiMenuPages fresh = getGuiPagesPlayer(session, guiPages.key);
                            if (fresh != null) fresh.openPage(session, page);
                        };
                    }
                }
            }
        }
        if (reopen && open != null) {
            Scheduler.run(open);
        }
    }

    /**
     * Takes the menu from the session; returns whether the player looks at it.
     */
    private boolean unload(Session session, GuiMenu gui, Inventory top) {
        getGuisPlayer(session).remove(gui);
        if (top != null && gui.getInventories().containsValue(top)) {
            getClosingGuis(session).add(gui);
            return true;
        }
        return false;
    }

    @Override
    public void reloadGuis(Session session) {
        reload(session, null, true, true, true);
    }

    /**
     * Reloads the session's menu and paged menu with the key.
     */
    @Override
    public void reloadGui(Session session, String key) {
        reload(session, key, true, true, true);
    }

    @Override
    public void reloadGui(Player player, String key) {
        reloadGui(Session.getSession(player), key);
    }

    /**
     * For every session, and the shared menu with the key.
     */
    @Override
    public void reloadGui(String key) {
        Session.getSessions().forEach(session -> reloadGui(session, key));
        reloadGeneralGui(key);
    }

    @Override
    public void reloadGui(Class<? extends GuiMenu> guiClass) {
        reloadGui(getKeyByClass(guiClass));
    }

    @Override
    public void reloadGui(Session session, Class<? extends GuiMenu> guiClass) {
        reloadGui(session, getKeyByClass(guiClass));
    }

    @Override
    public void reloadGuiPages(String key) {
        Session.getSessions().forEach(session -> reloadGuiPages(session, key));
    }

    @Override
    public void reloadGuiPages(Class<? extends GuiMenuPages> guiPagesClass) {
        reloadGuiPages(getKeyByClass(guiPagesClass));
    }

    @Override
    public void reloadGuiPages(Player player, String key) {
        reloadGuiPages(Session.getSession(player), key);
    }

    @Override
    public void reloadGuiPages(Session session, String key) {
        reload(session, key, false, true, true);
    }

    @Override
    public void reloadGuiPages(Session session, Class<? extends GuiMenuPages> guiPagesClass) {
        reloadGuiPages(session, getKeyByClass(guiPagesClass));
    }

    /**
     * Players looking at the shared menu get the new one.
     */
    @Override
    public void reloadGeneralGui(String key) {
        GuiMenu old = generalGuis.remove(normalize(key));
        if (old == null) return;
        for (Session session : Session.getSessions()) {
            if (old.getInventories().containsValue(getTopInventory(session))) {
                getClosingGuis(session).add(old);
                Scheduler.run(() -> openGeneralGui(session, key));
            }
        }
    }

    /**
     * Pages of the old one stay usable until closed.
     */
    @Override
    public void reloadGeneralGuiPages(String key) {
        generalGuiPages.remove(normalize(key));
    }

    /**
     * Every session's menus and the shared ones.
     */
    @Override
    public void reloadGuisAll() {
        Session.getSessions().forEach(this::reloadGuis);
        new ArrayList<>(generalGuis.keySet()).forEach(this::reloadGeneralGui);
        generalGuiPages.clear();
    }

    @Override
    public void reloadAndOpenGui(Session session, Class<? extends GuiMenu> guiMenu) {
        reloadAndOpenGui(session, getKeyByClass(guiMenu));
    }

    @Override
    public void reloadAndOpenGui(Session session, String key) {
        reload(session, key, true, true, false);
        openGui(session, key);
    }

    // Events
    // =========================================================================

    private static Session getSession(HumanEntity entity) {
        return entity instanceof Player ? Session.getSession((Player) entity) : null;
    }

    /**
     * Hands the click to the menu the player looks at; the menu cancels it, so nothing can be
     * taken out.
     */
    @EventHandler(priority = EventPriority.HIGH, ignoreCancelled = true)
    public void onInventoryClickEvent(InventoryClickEvent event) {
        Session session = getSession(event.getWhoClicked());
        if (session == null) return;
        GuiMenu gui = findByInventory(session, event.getInventory());
        if (gui != null) gui.onInventoryClickEvent(event);
    }

    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryOpenEvent(InventoryOpenEvent event) {
        Session session = getSession(event.getPlayer());
        if (session == null) return;
        GuiMenu gui = findByInventory(session, event.getInventory());
        if (gui != null) gui.onInventoryOpenEvent(event);
        for (GuiMenuPages guiPages : getPageGuisPlayer(session)) {
            if (guiPages.equals(event.getInventory(), session.getLang())) guiPages.onInventoryOpenEvent(event);
        }
    }

    /**
     * A menu that unloads on close, or one dropped by a reload, leaves the session here.
     */
    @EventHandler(priority = EventPriority.HIGH)
    public void onInventoryCloseEvent(InventoryCloseEvent event) {
        Session session = getSession(event.getPlayer());
        if (session == null) return;
        GuiMenu gui = findByInventory(session, event.getInventory());
        if (gui == null) return;
        gui.onInventoryCloseEvent(event);
        getClosingGuis(session).remove(gui);
        if (gui.isUnloadOnClose()) {
            getGuisPlayer(session).remove(gui);
        }
    }

    /**
     * Menus hold one language's texts, so the session's menus are built anew.
     */
    @EventHandler
    public void onChangeLang(PlayerChangeLangMyEvent event) {
        reload(event.getSession(), null, true, true, false);
    }

    public ConfirmService getConfirmService() {
        return confirmService;
    }

    public static DefaultGuiService getInstance() {
        return instance;
    }
}

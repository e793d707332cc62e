/*
 * A paged menu keeps one lazily built page per language and page number, and remembers for each
 * session the page it last opened. getPage builds a missing page, choosing the page class by the
 * menu's own type, caches it and then hands it to the subclass hook onLoadPage. openPage records
 * the page number before showing the page, and open reuses that record. setCountPage trims the
 * caches and the remembered pages, refreshes titles and arrows, and reopens the menu for players
 * who have it open. reload drops every cached page and remembered number, so the next open starts
 * again from page 0.
 */
package net.drasavel.bukkit.service.gamesystems.gui;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryOpenEvent;
import org.bukkit.inventory.Inventory;

public abstract class GuiMenuPages extends Gui{
    /**
     * Static, so every paged menu shares one service; it is set only through setGuiService.
     */
    protected static GuiService guiService;
    /**
     * Number of pages; valid page numbers run from 0 to countPage - 1.
     */
    private int countPage = 1;
    private int inventorySize;
    private final HashMap<Lang, String> menuTitle = new HashMap<>();
    /**
     * Per language, page number to cached page, filled on demand by getPage and getGeneralPage.
     */
    private HashMap<Lang, Map<Integer, GuiPage>> pages = new HashMap<>();
    /**
     * Last page number opened per session; getCurrentPage reports -1 for a session with no entry.
     */
    private final Map<Session, Integer> currentPage = new HashMap<>();

    public GuiMenuPages(String key, int size, String titleKey, int countPage) {
        this(key, size, titleKey, countPage, Lang.getValues());
    }

    /**
     * The page count is checked before any field is filled. Only the given languages get a title
     * and an empty page cache up front.
     */
    public GuiMenuPages(String key, int size, String titleKey, int countPage, List<Lang> langs) {
        this.key = key;
        if (countPage < 1){
            throw new IllegalArgumentException("maxPages < 1");
        }

        inventorySize = size;
        langs.forEach(lang -> {
            menuTitle.put(lang, Message.getTranslation(titleKey, lang));
            pages.put(lang, new HashMap<>());
        });
        this.countPage = countPage;
    }

    /**
     * A cancelled open stores nothing; otherwise the page number (or -1) goes into the session
     * metadata under "open.page." + key.
     */
    protected void onInventoryOpenEvent(InventoryOpenEvent event) {
        if (!event.isCancelled()){
            Session session = Session.getSession((Player) event.getPlayer());
            session.setMetadata("open.page." + key, getCurrentPage(session));
        }
    }

    /**
     * A page that has not been built yet for that language never matches, and an unknown language
     * matches only the menu's own inventory.
     */
    public boolean equals(Inventory inventory, Lang lang) {
        if (inventory == null) {
            return false;
        }

        if (super.equals(inventory)){
            return true;
        }

        return pages.getOrDefault(lang, new HashMap<>()).values().stream().anyMatch(guiPage -> inventory.equals(guiPage.getInventory(lang)));
    }

    /**
     * Out-of-range numbers fall back to page 0, e.g. with countPage 3 a request for page 5 returns
     * page 0. A cache hit returns the stored page without calling onLoadPage again.
     */
    public GuiPage getPage(int pageNumber, Session session) {
        Lang lang = session.getLang();
        if (pageNumber >= 0 && pageNumber < countPage) {
            GuiPage guiPage = null;
            // Languages not given to the constructor get their cache here, on first use.
            if(!this.pages.containsKey(lang)){
                this.pages.put(lang, new HashMap<>());
            }
            Map<Integer, GuiPage> pages = this.pages.get(lang);

            // A key mapped to null counts as missing and the page is rebuilt.
            if (pages.containsKey(pageNumber)) {
                guiPage = pages.get(pageNumber);
                if (guiPage != null){
                    return guiPage;
                }
            }
            // Individual pages are bound to the requesting session, while general pages take only
            // the menu and number.
            if (this instanceof IndividualGuiMenuPages) {
                guiPage = new IndividualGuiPage((IndividualGuiMenuPages) this, session, pageNumber);
            } else if (this instanceof GeneralGuiMenuPages) {
                guiPage = new GeneralGuiPage((GeneralGuiMenuPages) this, pageNumber);
            } else {
                guiPage = new GuiPage(this, pageNumber);
            }

            // The page is cached before the hook runs, so a getPage for the same number from
            // inside onLoadPage returns this page instead of building a second one.
            pages.put(pageNumber, guiPage);
            onLoadPage(guiPage, session);
            return guiPage;
        }

        return this.getPage(0, session);
    }


    /**
     * No session is involved, so individual pages are never built here and onLoadPage is not
     * called; an out-of-range number throws instead of falling back.
     */
    public GuiPage getGeneralPage(int pageNumber, Lang lang) {
        if (pageNumber >= 0 && pageNumber < countPage) {
            GuiPage guiPage = null;
            if(!this.pages.containsKey(lang)){
                this.pages.put(lang, new HashMap<>());
            }
            Map<Integer, GuiPage> pages = this.pages.get(lang);

            if (pages.containsKey(pageNumber)) {
                guiPage = pages.get(pageNumber);
                if (guiPage != null){
                    return guiPage;
                }
            }

            if (this instanceof GeneralGuiMenuPages) {
                guiPage = new GeneralGuiPage((GeneralGuiMenuPages) this, pageNumber);
            } else {
                guiPage = new GuiPage(this, pageNumber);
            }

            pages.put(pageNumber, guiPage);
            return guiPage;
        }


        throw new IllegalArgumentException("page=" + pageNumber + " < 1 OR page > maxPages=" + countPage);
    }

    public void open(Player player){
        open(Session.getSession(player));
    }

    /**
     * A session with no record, or with -1, gets page 0.
     */
    public void open(Session session) {
        if (currentPage.containsKey(session)){
            if (currentPage.get(session) != -1) {
                openPage(session, currentPage.get(session));
            }
            else {
                openPage(session, 0);
            }
        } else {
            openPage(session, 0);
        }
    }

    public GuiPage openPage(Session session, int pageNumber) {
        return openPage(session, this.getPage(pageNumber, session));
    }

    public GuiPage openPage(Session session, GuiPage page){
        // The number is recorded first, so getCurrentPage already reports this page while
        // page.open runs.
        setCurrentPage(session, page);
        page.open(session);
        return page;
    }

    void setCurrentPage(Session session, GuiPage page) {
        this.setCurrentPage(session, page.getPage());
    }

    void setCurrentPage(Session session, Integer pageNumber) {
        if (currentPage.containsKey(session)) {
            currentPage.replace(session, pageNumber);
        } else {
            currentPage.put(session, pageNumber);
        }

    }

    /**
     * Sizes below 1 throw, and an unchanged size returns at once. Shrinking, e.g. from 5 to 3,
     * drops cached pages 3 and 4 and forgets sessions that were on them. Cached page titles are
     * then rebuilt, cached pages get the arrows they now lack, and sessions with the menu open are
     * reopened.
     */
    public void setCountPage(int newSize) {
        if (newSize < 1){
            throw new IllegalArgumentException("size < 1");
        }
        else if (newSize == countPage){
            return;
        }

        if (newSize < countPage){
            // Removing through the values view deletes the whole session entry, so those sessions
            // start again at page 0.
            this.currentPage.values().removeIf(pageNumber -> pageNumber >= newSize);
            pages.forEach((lang, guiPages) -> guiPages.keySet().removeIf(pageNumber -> pageNumber >= newSize));
        }

        this.countPage = newSize;


        // Every cached page of every language is refreshed, because the page count appears in the
        // titles and decides which arrows exist.
        pages.values().forEach(guiPages -> {
            guiPages.values().forEach(page -> {
                page.updateTitle();
                page.setNextBack();
            });
        });

        currentPage.forEach((session, pageNumber) -> {
            // Whether the menu is open is checked now, but the close and reopen run later through
            // Scheduler.run.
            if (isOpened(session)) {
                Scheduler.run(() -> {
                    session.getPlayer().closeInventory();
                    openPage(session, pageNumber > newSize ? newSize : pageNumber);
                });
            }
        });
    }

    /**
     * Uses the per-language page check above with the session's language.
     */
    public boolean isOpened(Session session) {
        return equals(session.getPlayer().getOpenInventory().getTopInventory(), session.getLang());
    }

    /**
     * Returns -1 before any page has been opened and after reload.
     */
    public int getCurrentPage(Session session) {
        return currentPage.getOrDefault(session, -1);
    }

    public int getCurrentPage(Player player) {
        return getCurrentPage(Session.getSession(player));
    }

    public void reload() {
        System.out.println("ВЫРУБАЕМ! " + this.key);
        // Each language gets a new empty map rather than a cleared one, so collections returned
        // earlier by getLoadPages still hold the old pages.
        pages.forEach((lang, guiPageMap) -> pages.replace(lang, new HashMap<>()));
        currentPage.clear();
    }

    /**
     * Called once for each page that getPage builds, after that page is cached; the subclass fills
     * the page here.
     */
    public abstract void onLoadPage(GuiPage guiPage, Session session);

    /**
     * A view of the cache for that language, or an empty collection when the language has none.
     */
    public Collection<GuiPage> getLoadPages(Lang lang) {
        return pages.getOrDefault(lang, new HashMap<>()).values();
    }

    /**
     * A null argument is ignored, so the earlier service stays in place.
     */
    protected static void setGuiService(GuiService guiService) {
        if (guiService != null){
            GuiMenuPages.guiService = guiService;
        }
    }

    public int getCountPage() {
        return countPage;
    }

    public int getInventorySize() {
        return inventorySize;
    }

    public HashMap<Lang, String> getMenuTitle() {
        return menuTitle;
    }

    /**
     * Returns the cache map itself, so callers' changes affect later lookups by getPage.
     */
    public HashMap<Lang, Map<Integer, GuiPage>> getPages() {
        return pages;
    }

    public void setPages(HashMap<Lang, Map<Integer, GuiPage>> pages) {
        this.pages = pages;
    }
}

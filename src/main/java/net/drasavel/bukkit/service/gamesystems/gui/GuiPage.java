/*
 * One page of a paged menu, kept under the key "<menu key>.<page>" with titles that include the
 * page number. Its arrow items open the neighbouring pages. When opened, it adds itself once to
 * the session's "guis" metadata list.
 */
package net.drasavel.bukkit.service.gamesystems.gui;

import java.util.HashMap;
import java.util.List;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.core.api.Lang;

public class GuiPage extends GuiMenu {

    private final GuiMenuPages menu;

    /**
     * Zero-based page number within the menu.
     */
    private final int page;
    /**
     * Set only by updateTitle; the constructor passes its titles to the superclass instead, so
     * this stays null until the first update.
     */
    private HashMap<Lang, String> pageTitle;
    private GuiItemOpenPage next;
    private GuiItemOpenPage back;

    public GuiPage(GuiMenuPages menu, int page) {
        // Titles are built from the menu's titles, this page number and the page count, e.g. menu
        // key "shop" and page 2 give the key "shop.2".
        this(menu, menu.key, menu.getInventorySize(), GuiUtils.constructTitleWithPageNumber(menu.getMenuTitle(), page, menu.getCountPage()), page);
    }

    public GuiPage(GuiMenuPages menu, String key, int size, HashMap<Lang, String> titles, int page) {
        super(key + '.' + page, size, titles);
        this.menu = menu;
        this.page = page;
        this.setNextBack();
    }



    public void updateTitle(){
        pageTitle = GuiUtils.constructTitleWithPageNumber(menu.getMenuTitle(), page, menu.getCountPage());
    }

    /**
     * next is added only when a later page exists, and back only above page 0. Each is added to
     * every language, and only if its field was still null when this call began.
     */
    public void setNextBack(){
        boolean addNext = next == null;
        boolean addBack = back == null;
        getInventories().forEach((lang, inventory) -> {
            if (page < menu.getCountPage() - 1 && addNext) {
                // With several languages the field ends up holding the arrow of the last language
                // visited.
                next = this.addItem(new GuiItemOpenPage(this, page + 1, 6, lang), lang);
            }
            if (page > 0 && addBack) {
                back = this.addItem(new GuiItemOpenPage(this, page - 1, 4, lang), lang);
            }
        });
    }

    public GuiMenuPages getGuiMenu() {
        return menu;
    }

    @Override
    public void open(Session session) {
        super.open(session);
        // The session must already hold a mutable list under "guis"; the contains check keeps this
        // page in it only once.
        List<GuiMenu> guiMenus = (List<GuiMenu>) session.getMetadata("guis");
        if (!guiMenus.contains(this)){
            guiMenus.add(this);
        }
    }

    public int getPage() {
        return page;
    }

    public HashMap<Lang, String> getPageTitle() {
        return pageTitle;
    }

    public GuiItemOpenPage getNext() {
        return next;
    }

    public void setNext(GuiItemOpenPage next) {
        this.next = next;
    }

    public GuiItemOpenPage getBack() {
        return back;
    }

    public void setBack(GuiItemOpenPage back) {
        this.back = back;
    }
}

/*
 * A page of a per-session paged menu. Its helpers use the menu owner's language, and addItem
 * ignores the language it is given and puts every item into that single item collection.
 */
package net.drasavel.bukkit.service.gamesystems.gui;

import java.util.Collection;
import java.util.Set;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.core.api.Lang;

import org.bukkit.inventory.Inventory;

public class IndividualGuiPage extends GuiPage {

    private final Session session;

    /**
     * Package-private; GuiMenuPages.getPage creates it with the requesting session.
     */
    IndividualGuiPage(IndividualGuiMenuPages menu, Session session, int page) {
        super(menu, page);
        this.session = session;
    }

    public boolean isOpened() {
        // Uses the menu owner's session, not this page's session field.
        return super.isOpened(this.getGuiMenu().getSession());
    }

    public void setItems(Set<GuiItem> items) {
        super.setItems(items, session.getLang());
    }

    @Override
    public <T extends GuiItem> T addItem(T item, Lang lang) {
        this.getItems().add(item);
        item.update();
        return item;
    }

    public Collection<GuiItem> getItems() {
        return super.getItems(this.getGuiMenu().getSession().getLang());
    }

    @Override
    public IndividualGuiMenuPages getGuiMenu() {
        return (IndividualGuiMenuPages) super.getGuiMenu();
    }

    public void open() {
        super.open(getGuiMenu().getSession());
    }

    public Inventory getInventory() {
        return super.getInventory(this.getGuiMenu().getSession().getLang());
    }

    public Session getSession() {
        return session;
    }
}

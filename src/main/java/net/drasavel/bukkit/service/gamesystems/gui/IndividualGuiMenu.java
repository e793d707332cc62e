/*
 * A menu bound to one owner session: its helpers pass the owner's language to the GuiMenu methods
 * that take one, so callers see a single inventory and item set. open defers to whatever instance
 * the service holds for that session and key, and schedules the inventory open only when it is not
 * already on top. Each addItem overload wraps its callback in an anonymous GuiItem whose click
 * passes the event on.
 */
package net.drasavel.bukkit.service.gamesystems.gui;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.ItemData;
import net.drasavel.bukkit.util.Scheduler;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;

abstract public class IndividualGuiMenu extends GuiMenu {
    /**
     * Owner fixed at construction; its language picks the inventory and items, and its player is
     * the one who sees the menu.
     */
    private final Session session;

    public IndividualGuiMenu(String key, Session session, int size, String title) {
        // The title is passed as given, together with the owner's language.
        super(key, size, title, session.getLang());
        this.session = session;
    }

    public IndividualGuiMenu(String key, Session session) {
        super(key);
        this.session = session;
    }

    @Override
    public void open(Session session) {
        // If the service holds another instance for this session and key, the call goes to that
        // one instead, so this instance does not show its own inventory.
        GuiMenu individualGuiMenu = guiService.getGuiPlayer(session, getKey());
        if (individualGuiMenu != this){
            individualGuiMenu.open(session);
            return;
        }
        // The inventory goes to the owner's player, not to the session passed in; when it is
        // already on top, nothing is scheduled.
        if (!Objects.equals(this.session.getPlayer().getOpenInventory().getTopInventory(), getInventory())) {
            Scheduler.run(() -> this.session.getPlayer().openInventory(getInventory()));
        }
    }

    final public void openOwner(){
        this.open(this.session);
    }

    @Override
    public GuiItem addItem(int pos, ItemStack icon, String text, RunnableClickEvent runnableClickEvent) {
        // The click handler only forwards the event to the captured callback.
        GuiItem guiItem = new GuiItem(this, pos, icon, text) {
            @Override
            public void click(InventoryClickEvent event) {
                runnableClickEvent.click(event);
            }
        };
        this.addItem(guiItem);
        return guiItem;
    }

    @Override
    public GuiItem addItem(int pos, ItemData itemData, String text, RunnableClickEvent runnableClickEvent) {
        // The item data is turned into an ItemStack and passed to the overload above.
        return addItem(pos, itemData.toItemStack(), text, runnableClickEvent);
    }

    @Override
    public GuiItem addItem(int pos, ItemStack icon, RunnableClickEvent runnableClickEvent) {
        GuiItem guiItem = new GuiItem(this, pos, icon) {
            @Override
            public void click(InventoryClickEvent event) {
                runnableClickEvent.click(event);
            }
        };
        this.addItem(guiItem);
        return guiItem;
    }

    @Override
    public GuiItem addItem(int x, int y, ItemStack icon, RunnableClickEvent runnableClickEvent) {
        GuiItem guiItem = new GuiItem(this, x, y, icon) {
            @Override
            public void click(InventoryClickEvent event) {
                runnableClickEvent.click(event);
            }
        };
        this.addItem(guiItem);
        return guiItem;
    }

    @Override
    public GuiItem addItem(int x, int y, Material icon, RunnableClickEvent runnableClickEvent) {
        // A bare Material becomes a one-item stack before the shared overload is called.
        return addItem(x, y, new ItemStack(icon), runnableClickEvent);
    }

    @Override
    public GuiItem addItem(int x, int y, ItemStack icon, String text, RunnableClickEvent runnableClickEvent) {
        GuiItem guiItem = new GuiItem(this, x, y, icon, text) {
            @Override
            public void click(InventoryClickEvent event) {
                runnableClickEvent.click(event);
            }
        };
        this.addItem(guiItem);
        return guiItem;
    }


    /**
     * Compares the owner's open top inventory with this menu's inventory for the owner's language.
     */
    public boolean isOpened() {
        return Objects.equals(getInventory(), session.getPlayer().getOpenInventory().getTopInventory());
    }

    public GuiItem getItemByPos(int x, int y){
        return getItemByPos(x, y, session.getLang());
    }

    /**
     * Rebuilds for the owner alone, as a singleton set.
     */
    public void reload(){
        super.reload(Collections.singleton(session));
    }

    public void setItems(Set<GuiItem> items) {
        super.setItems(items, session.getLang());
    }

    public void setInventory(Inventory inventory) {
        // Registers the inventory under the owner's language.
        super.addInventory(inventory, session.getLang());
    }

    public <T extends GuiItem> List<T> getItemsByClass(Class<? extends T> guiItemClass) {
        return getItemsByClass(guiItemClass, session.getLang());
    }

    public <T extends GuiItem> Collection<T> removeItemsAll(Collection<T> items) {
        return removeItemsAll(items, session.getLang());
    }

    public GuiItem getGuiItemByItem(ItemStack item) {
        return getGuiItemByItem(item, session.getLang());
    }

    public void reopen(){
        reopen(session);
    }

    @Override
    public void clear() {
        // The Bukkit inventory is emptied first, then the collection returned by getItems.
        this.getInventory().clear();
        this.getItems().clear();
    }

    /**
     * A null argument is ignored, so the earlier service stays in place.
     */
    protected static void setGuiService(GuiService guiService) {
        if (guiService != null){
            IndividualGuiMenu.guiService = guiService;
        }
    }

    public Inventory getInventory() {
        return getInventory(session.getLang());
    }

    public Collection<GuiItem> getItems() {
        return super.getItems(session.getLang());
    }

    public Session getSession() {
        return session;
    }
}

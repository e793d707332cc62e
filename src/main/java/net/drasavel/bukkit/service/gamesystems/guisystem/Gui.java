/*
 * Base for chest menus: holds a key, a row count and the list of GuiItems that click handling
 * scans. onInventoryClickEvent first applies the default cancel flag. It then looks for an item
 * whose slot and icon match the clicked stack and forwards a GuiClickEvent to that item's element.
 * Subclasses fill guiItems as they place items in their GuiInventory objects, so the list must
 * mirror what is shown or clicks go unanswered.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem;

import java.util.ArrayList;
import java.util.List;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.guisystem.item.GuiItem;

import org.bukkit.entity.Player;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;

public abstract class Gui {

    @NotNull
    protected final String key;

    // Если true то курсор навечно зафисирован в GUI
    protected boolean defaultCancelled = true;
    protected boolean unloadOnClose;
    /**
     * Row count; GuiInventory multiplies it by 9, so 3 rows give 27 slots.
     */
    @NotNull
    protected Integer height;
    protected List<GuiItem> guiItems = new ArrayList<>();


    protected Gui(@NotNull String key, @NotNull Integer height) {
        this.key = key;
        this.height = height;

    }

    // Если присутсвует GuiItem под текущим слотом и его иконка совпадает с предметом, то вызывается его событие
    // Если отсутсвует установленный GuiItem в слоте но cancelled по дефолту true то отменяем курсор для данного слота

    public void onInventoryClickEvent(InventoryClickEvent event) {
        Player player = (Player) event.getWhoClicked();
        Session session = Session.getSession(player);


        // Cancellation is set before any lookup, so it also holds for empty slots and unmatched
        // items; a handler can still change it through the InventoryClickEvent it receives.
        event.setCancelled(isDefaultCancelled());
        ItemStack item = event.getCurrentItem();
        // Empty slots (null stack) and double clicks reach no handler.
        if (item != null && event.getClick() != ClickType.DOUBLE_CLICK) {
            for (GuiItem guiItem : guiItems) {

                // Both the slot and an equal icon must match, and the first such item wins because
                // of the break.
                if ((guiItem.getPos() == event.getSlot()) && (guiItem.getIcon().equals(item))) {

                    // The Gui passed on is the one reached through the item's own getGui() holder,
                    // which need not be this instance.
                    guiItem.getGuiElement().click(new GuiClickEvent(session, event, guiItem.getGui().gui));

                    break;
                }
            }
            return;
        }
    }

    @Override
    public String toString() {
        return "Gui{" +
                "key='" + key + '\'' +
                ", defaultCancelled=" + defaultCancelled +
                ", guiItems=" + guiItems +
                '}';
    }

    @NotNull
    public String getKey() {
        return key;
    }

    public boolean isDefaultCancelled() {
        return defaultCancelled;
    }

    public void setUnloadOnClose(boolean unloadOnClose) {
        this.unloadOnClose = unloadOnClose;
    }

    public boolean isUnloadOnClose() {
        return unloadOnClose;
    }

    @NotNull
    public Integer getHeight() {
        return height;
    }
}

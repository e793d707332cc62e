/*
 * Keeps an ordered list of HotItems for one Session, with shown state tied to membership: adding
 * shows an item, and removing or clearing hides it before dropping it. Lookups scan the list and
 * return the first match or null. The Material overload wraps a RunnableClickEvent in an anonymous
 * HotItem.
 */
package net.drasavel.bukkit.service.player.hotitem;

import java.util.LinkedList;
import java.util.List;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.utils.myevents.SessionInteractMyEvent;
import net.drasavel.bukkit.util.BukkitUtils;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class HotBar {
    private final Session session;
    private final List<HotItem> items = new LinkedList<>();

    public HotBar(Session session) {
        this.session = session;
    }

    public Session getSession() {
        return session;
    }

    public HotItem addItem(HotItem hotItem) {
        BukkitUtils.catchAsync("HotBar add");
        items.add(hotItem);
        hotItem.show();
        return hotItem;
    }

    public void removeHotItem(HotItem hotItem) {
        BukkitUtils.catchAsync("HotItem remove main item");
        if (hotItem != null) {
            hotItem.hide();
            items.remove(hotItem);
        }
    }

    public List<HotItem> getItems() {
        // Returns the live list, so changes made by callers alter this bar directly.
        return items;
    }

    public HotItem getItem(ItemStack item) {
        for (HotItem hotItem : getItems()) {
            // Matching uses HotItem's equals against the ItemStack, so the first match in
            // insertion order wins.
            if (hotItem.equals(item)) return hotItem;
        }

        return null;
    }

    public void showAll() {
        items.forEach(HotItem::show);
    }

    public void hideAll() {
        items.forEach(HotItem::hide);
    }

    public void clear() {
        hideAll();
        items.clear();
    }

    public void removeMainItemAll(List<HotItem> hotItem) {
        // Every given item is hidden, including any that are not in this bar.
        hotItem.forEach(HotItem::hide);
        items.removeAll(hotItem);
    }

    public HotItem getBySlot(int slot) {
        for (HotItem item : items) {
            // addItem does not check slots, so several items may share one and only the earliest
            // is returned.
            if (item.getSlot() == slot) {
                return item;
            }
        }

        return null;
    }

    public HotItem addItem(Material item, String text, int slot, RunnableClickEvent clickEvent) {
        return addItem(new HotItem(this, item, text, slot) {
            @Override
            public void click(SessionInteractMyEvent event) {
                clickEvent.click(event);
            }
        });
    }
}

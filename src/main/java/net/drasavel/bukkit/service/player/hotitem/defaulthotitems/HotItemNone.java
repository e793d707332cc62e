/*
 * A placeholder hotbar item that is placed like any HotItem, but its click does nothing and,
 * unlike the command and GUI items, leaves the event uncancelled.
 */
package net.drasavel.bukkit.service.player.hotitem.defaulthotitems;

import net.drasavel.bukkit.service.player.hotitem.HotBar;
import net.drasavel.bukkit.service.player.hotitem.HotItem;
import net.drasavel.bukkit.service.utils.myevents.SessionInteractMyEvent;

import org.bukkit.inventory.ItemStack;

public class HotItemNone extends HotItem {
    public HotItemNone(HotBar hotBar, ItemStack material, String customName, int slot) {
        super(hotBar, material, customName, slot);
    }

    @Override
    public void click(SessionInteractMyEvent event) {
    }
}

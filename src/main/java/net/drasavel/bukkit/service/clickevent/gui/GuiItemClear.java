/*
 * A GUI button that removes the player from the running click event. It reads the player's active
 * hot-bar item, notifies the current event that the player quit, takes the item off the hot bar
 * and clears the helmet. It then plays a pickup sound, drops the playing flag and closes the
 * inventory.
 */
package net.drasavel.bukkit.service.clickevent.gui;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.clickevent.ClickEventService;
import net.drasavel.bukkit.service.gui.GuiItem;
import net.drasavel.bukkit.service.gui.GuiMenu;
import net.drasavel.bukkit.service.hotitem.HotBar;
import net.drasavel.bukkit.service.hotitem.HotItem;
import net.drasavel.core.api.Message;

import org.bukkit.Sound;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class GuiItemClear extends GuiItem {
    public GuiItemClear(GuiMenu guiMenu, int x, int y, ItemStack itemStack) {
        super(guiMenu, x, y, itemStack);
        setText(Message.getTranslation("clickevent.exit", getSession().getLang()));
    }

    @Override
    public void click(InventoryClickEvent event) {
        Session session = this.getSession();
        HotBar mainBar = session.getHotBar();
        // The item is read from session metadata before the quit notification. The same object is
        // then passed to removeHotItem.
        HotItem old = (HotItem) session.getMetadata("clickevent.activeItem");
        ClickEventService.getInstance().getCurrentEvent().onPlayerQuit(session);
        mainBar.removeHotItem(old);
        session.getPlayer().getInventory().setHelmet(null);
        session.getPlayer().playSound(session.getPlayer().getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1f, 1f);
        // IndividualGuiMenuHead checks this flag on each page load to decide whether to place this
        // button.
        session.removeMetadata("clickevent_playing");
        event.getWhoClicked().closeInventory();
    }
}

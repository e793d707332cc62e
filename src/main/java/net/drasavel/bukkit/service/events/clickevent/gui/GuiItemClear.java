/*
 * Takes the viewing player out of the running click event. On click it tells the current event the
 * player quit and removes the event's hot item from their hot bar. It also clears their helmet,
 * drops the playing flag, plays a pickup sound and closes the open inventory.
 */
package net.drasavel.bukkit.service.events.clickevent.gui;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.events.clickevent.ClickEventService;
import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.GuiMenu;
import net.drasavel.bukkit.service.player.hotitem.HotBar;
import net.drasavel.bukkit.service.player.hotitem.HotItem;
import net.drasavel.core.api.Message;

import org.bukkit.Sound;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

public class GuiItemClear extends GuiItem {

    public GuiItemClear(GuiMenu guiMenu, int x, int y, ItemStack itemStack) {
        super(guiMenu, x, y, itemStack);
        setText(Message.getTranslation("clickevent.exit", getSession().getLang())
        );
    }

    @Override
    public void click(InventoryClickEvent event) {
        Session session = getSession();
        HotBar mainBar = session.getHotBar();
        HotItem old = session.getMetadata("clickevent.activeItem");
        ClickEventService.getInstance().getCurrentEvent().onPlayerQuit(session);
        mainBar.removeHotItem(old);
        session.getPlayer().getInventory().setHelmet(null);
        session.getPlayer().playSound(session.getPlayer().getLocation(), Sound.ENTITY_EXPERIENCE_ORB_PICKUP, 1, 1);
        // Removing "clickevent_playing" also means later page loads of IndividualGuiMenuHead no
        // longer add this button, since that menu checks the same key.
        session.removeMetadata("clickevent_playing");
        event.getWhoClicked().closeInventory();
    }
}

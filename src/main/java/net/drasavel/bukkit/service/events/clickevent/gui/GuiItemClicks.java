/*
 * Shows the viewer's click count as a sign in the click-event menu; clicking it does nothing.
 */
package net.drasavel.bukkit.service.events.clickevent.gui;

import net.drasavel.bukkit.service.events.clickevent.events.BaseClickSession;
import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.GuiMenu;
import net.drasavel.core.api.Message;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryClickEvent;

public class GuiItemClicks extends GuiItem {

    public GuiItemClicks(GuiMenu guiMenu, int x, int y, Material type) {
        super(guiMenu, x, y, type);
        updateClicks();
    }

    /**
     * The count is the size of getClickedSessionIds() on the BaseClickSession stored under
     * "clickevent_user". It changes only when this method runs, as through
     * IndividualGuiMenuHead.updateItems.
     */
    public void updateClicks() {
        BaseClickSession session = getSession().getMetadata("clickevent_user", BaseClickSession.class);
        setText(Message.getTranslation("всего_кликов", getSession().getLang(), "{amount}", String.valueOf(session.getClickedSessionIds().size())));
    }

    @Override
    public void click(InventoryClickEvent event) {

    }
}

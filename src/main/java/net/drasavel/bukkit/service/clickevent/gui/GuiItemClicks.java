/*
 * A display-only GUI item showing the click count of the player's click-event session. Clicking it
 * does nothing, and its text changes only when updateClicks is called.
 */
package net.drasavel.bukkit.service.clickevent.gui;

import net.drasavel.bukkit.service.clickevent.events.BaseClickSession;
import net.drasavel.bukkit.service.gui.GuiItem;
import net.drasavel.bukkit.service.gui.GuiMenu;
import net.drasavel.core.api.Message;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryClickEvent;

public class GuiItemClicks extends GuiItem {
    public GuiItemClicks(GuiMenu guiMenu, int x, int y, Material material) {
        super(guiMenu, x, y, material);
        updateClicks();
    }

    public void updateClicks() {
        // Requires clickevent_user metadata to hold a BaseClickSession. The size of its clicked
        // session id collection replaces {amount} in the translated text.
        BaseClickSession session = getSession().getMetadata("clickevent_user", BaseClickSession.class);
        setText(Message.getTranslation("всего_кликов", getSession().getLang(), "{amount}", String.valueOf(session.getClickedSessionIds().size())));
    }

    @Override
    public void click(InventoryClickEvent event) {
    }
}

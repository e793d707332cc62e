/*
 * Four-row stream menu built for one player's session. Row 2 holds three platform buttons and the
 * start button, with back and help items added once in the constructor. The platform and start
 * buttons are added again on every inventory open, so the links and cooldown state they show come
 * from the current StreamData.
 */
package net.drasavel.bukkit.service.stream.gui;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemBack;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemHelp;
import net.drasavel.bukkit.service.stream.StreamData;
import net.drasavel.core.api.Message;

import org.bukkit.event.inventory.InventoryOpenEvent;

public class IndividualGuiMenuStream extends IndividualGuiMenu {
    public IndividualGuiMenuStream(String key, Session session) {
        super(key, session, 4, Message.getTranslation("гуи_меню_стрим", session.getLang()));
        updateButtons();

        addItem(new GuiItemBack(this, "guimenumediacontrol"));
        addItem(new GuiItemHelp(this, "подсказка_по_стримам"));
    }

    private void updateButtons() {
        // If the session has no StreamData yet, one is created, which loads the stored links from
        // the database and attaches itself to the session.
        StreamData streamData = StreamData.getStreamData(getSession()) != null ? StreamData.getStreamData(getSession()) :  new StreamData(getSession());

        addItem(new GuiItemStreamingPlatform(this, 2, 2, "youtube", streamData.getYoutube()));
        addItem(new GuiItemStreamingPlatform(this, 3, 2, "twitch", streamData.getTwitch()));
        addItem(new GuiItemStreamingPlatform(this, 4, 2, "vk", streamData.getVk()));

        addItem(new GuiItemStreamStart(this, 7, 2, Message.getTranslation("кнопка.начать.стрим", getSession().getLang())));
    }


    @Override
    public void onInventoryOpenEvent(InventoryOpenEvent event) {
        // Rebuilt on each open, so links changed through chat or clicks since the last build
        // appear.
        updateButtons();
    }
}

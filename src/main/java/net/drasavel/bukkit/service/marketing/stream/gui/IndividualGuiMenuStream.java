/*
 * Stream menu holding the three platform buttons, the start button, a back button and a help
 * button. Buttons are built from the session's StreamData, which is created and loaded from the
 * database when absent. The buttons are built again every time the inventory opens.
 */
package net.drasavel.bukkit.service.marketing.stream.gui;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemBack;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemHelp;
import net.drasavel.bukkit.service.marketing.stream.StreamData;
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
        // Creating StreamData loads it and attaches it to the session, so the start button and the
        // chat handler later find it through getStreamData.
        StreamData streamData = StreamData.getStreamData(getSession()) != null
                ? StreamData.getStreamData(getSession()) : new StreamData(getSession());

        addItem(new GuiItemStreamingPlatform(this, 2, 2, "youtube", streamData.getYoutube()));
        addItem(new GuiItemStreamingPlatform(this, 3, 2, "twitch", streamData.getTwitch()));
        addItem(new GuiItemStreamingPlatform(this, 4, 2, "vk", streamData.getVk()));
        addItem(new GuiItemStreamStart(this, 7, 2, Message.getTranslation("кнопка.начать.стрим", getSession().getLang())));
    }

    @Override
    public void onInventoryOpenEvent(InventoryOpenEvent event) {
        // Rebuilding on open refreshes the shown links and the start button's cooldown state,
        // re-adding the items at the same coordinates.
        updateButtons();
    }

}

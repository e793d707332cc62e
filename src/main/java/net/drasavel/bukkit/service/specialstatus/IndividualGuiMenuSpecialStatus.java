/*
 * Four-row menu holding one status item per loaded SpecialStatusType plus a back button to the
 * "settings" menu.
 */
package net.drasavel.bukkit.service.specialstatus;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemBack;
import net.drasavel.core.api.Message;

public class IndividualGuiMenuSpecialStatus extends IndividualGuiMenu {

    IndividualGuiMenuSpecialStatus(String key, Session session, SpecialStatusService specialStatusService) {
        super(key,session, 4, Message.getTranslation("гуи.меню.уникльные.сообщения", session.getLang()));
        // When the StatusSession is not cached yet it is loaded on an async thread, so the status
        // items may be added after the back button and from that thread.
        specialStatusService.getStatusSession(session, statusSession -> {
            specialStatusService.getStatusTypes().forEach(type -> {
                addItem(new GuiItemStatus(this, type, statusSession));
            });
        });
        addItem(new GuiItemBack(this, "settings"));
    }
}

/*
 * A per-session menu titled from the new-year-gift-gui translation in the session's language,
 * whose only item is the gift at position (5, 2).
 */
package net.drasavel.bukkit.service.events.newyear.newyeargift;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.core.api.Message;

class IndividualGuiMenuNewYearGift extends IndividualGuiMenu {

    IndividualGuiMenuNewYearGift(String key, Session session) {
        super(key, session, 3, Message.getTranslation("new-year-gift-gui", session.getLang()));

        addItem(new GuiItemGift(this, 5, 2));
    }
}

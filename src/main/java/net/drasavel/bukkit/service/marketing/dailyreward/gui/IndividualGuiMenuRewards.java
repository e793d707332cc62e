/*
 * Builds the per-player daily-reward menu: seven GuiItemReward slots in one row plus a help item.
 */
package net.drasavel.bukkit.service.marketing.dailyreward.gui;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemHelp;
import net.drasavel.core.api.Message;

public class IndividualGuiMenuRewards extends IndividualGuiMenu {

    public IndividualGuiMenuRewards(final String key, Session session) {
        super(key, session, 3, Message.getTranslation("меню_наград", session.getLang()));

        // i is the column (2 to 8) and x is the streak day (1 to 7), all on row 2. Example: column
        // 2 holds day 1 and column 8 holds day 7.
        for (int i = 2, x = 1; i < 9; i++, x++) {
            addItem(new GuiItemReward(this, i, 2, x));
        }

        addItem(new GuiItemHelp(this, "dailyreward.help"));
    }

}

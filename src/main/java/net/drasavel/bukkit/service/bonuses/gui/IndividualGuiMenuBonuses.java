/*
 * Hub menu for one bonus group. It has three buttons leading to the shop, the owned list and the
 * active list, with an info sign centred in the bottom row. The rest of that row is filled with
 * panes. A back button to group selection appears only when ALL's game type equals the current
 * server's.
 */
package net.drasavel.bukkit.service.bonuses.gui;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.bonuses.BonusesGroup;
import net.drasavel.bukkit.service.bukkitserver.GameType;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemBack;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemOpenGui;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemPanel;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemText;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.ServerUtils;

public class IndividualGuiMenuBonuses extends IndividualGuiMenu {

    public IndividualGuiMenuBonuses(String key, Session session) {
        super(key, session, 4, Message.getTranslation("bonuses_menu_title", session.getLang()));
        // Coordinates are column then row; the three buttons sit at columns 3, 5 and 7 of row 2.
        addItem(new GuiItemOpenGui(this,
                3,
                2,
                MaterialUtils.getMaterial("EMERALD"),
                (short) 0, 1,
                Message.getTranslation("bonuses_menu_buy", session.getLang()),
                "buy_bonuses"));
        addItem(new GuiItemOpenGui(this,
                5,
                2,
                MaterialUtils.getMaterial("CHEST"),
                (short) 0, 1,
                Message.getTranslation("bonuses_menu_player", session.getLang()),
                "player_bonuses"));
        addItem(new GuiItemOpenGui(this,
                7,
                2,
                MaterialUtils.getMaterial("EXP_BOTTLE"),
                (short) 0, 1,
                Message.getTranslation("bonuses_menu_active", session.getLang()),
                "active_bonuses"));
        addItem(new GuiItemText(this,
                5,
                4,
                MaterialUtils.getMaterial("SIGN"),
                "bonus_menu_info"));
        // Walks columns 1 to 9 of row 4, skipping column 5 where the sign is. Column 4 becomes the
        // back button when the game-type check holds, and continue keeps a pane from being placed
        // there too.
        for (int i = 1; i < 10; i++) {
            if (i != 5) {
                if (i == 4 && BonusesGroup.ALL.getGameType().equals(GameType.getByServer(ServerUtils.CURRENT_SERVER_NAME))) {
                    addItem(new GuiItemBack(this, i, "select_bonuses_group"));
                    continue;
                }
                addItem(new GuiItemPanel(this, i, 4, 15));
            }
        }
    }
}

/*
 * Builds the main four-row bonus menu. It has three buttons for the shop, owned bonuses and active
 * bonuses, an info sign in the centre of the bottom row, and the rest of that row filled with
 * panels. One bottom cell becomes a back button to group selection only when the ALL group's game
 * type equals the game type of the current server.
 */
package net.drasavel.bukkit.service.player.bonuses.gui;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemBack;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemOpenGui;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemPanel;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemText;
import net.drasavel.bukkit.service.player.bonuses.BonusesGroup;
import net.drasavel.bukkit.service.server.bukkitserver.GameType;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.ServerUtils;

public class IndividualGuiMenuBonuses extends IndividualGuiMenu {

    public IndividualGuiMenuBonuses(String key, Session session) {
        super(key, session, 4, Message.getTranslation("bonuses_menu_title", session.getLang()));

        // The three buttons sit in columns 3, 5 and 7 of row 2. They open "buy_bonuses",
        // "player_bonuses" and "active_bonuses" by key.
        addItem(new GuiItemOpenGui(this, 3, 2, MaterialUtils.getMaterial("EMERALD"), (short) 0, 1, Message.getTranslation("bonuses_menu_buy", session.getLang()), "buy_bonuses"));
        addItem(new GuiItemOpenGui(this, 5, 2, MaterialUtils.getMaterial("CHEST"), (short) 0, 1, Message.getTranslation("bonuses_menu_player", session.getLang()), "player_bonuses"));
        addItem(new GuiItemOpenGui(this, 7, 2, MaterialUtils.getMaterial("EXP_BOTTLE"), (short) 0, 1, Message.getTranslation("bonuses_menu_active", session.getLang()), "active_bonuses"));
        addItem(new GuiItemText(this, 5, 4, MaterialUtils.getMaterial("SIGN"), "bonus_menu_info"));

        // Columns 1 to 9 of row 4 are covered, with column 5 skipped because the info sign is
        // already there.
        for (int i = 1; i < 10; i++) {
            if (i != 5) {
                // For example, if the ALL group's game type differs from the current server's
                // type, column 4 gets a plain panel and no back button.
                if (i == 4 && BonusesGroup.ALL.getGameType().equals(GameType.getByServer(ServerUtils.CURRENT_SERVER_NAME))) {
                    addItem(new GuiItemBack(this, i, "select_bonuses_group"));
                } else
                    addItem(new GuiItemPanel(this, i, 4, 15));
            }
        }
    }

}

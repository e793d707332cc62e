/*
 * Builds a per-session menu that lays bonus group buttons across row 2, adds an info sign at
 * column 5 of row 4, and fills row getSize()/9 with panels except column 5.
 */
package net.drasavel.bukkit.service.player.bonuses.gui;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemPanel;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemText;
import net.drasavel.bukkit.service.player.bonuses.BonusesGroup;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

public class IndividualGuiMenuSelectBonusesGroup extends IndividualGuiMenu {

  /**
   * Creates menu for select bonuses group
   */
  public IndividualGuiMenuSelectBonusesGroup(String gui, Session session) {
    super(gui, session, Math.max(4, (BonusesGroup.values().length - 2) / 9 + 1),
        Message.getTranslation("select_bonuses_group_title", session.getLang()));

    int position = BonusesGroup.values().length - 1;
    // Centres the buttons: position 4 starts at column 3, fills 3 and 4, skips 5, then fills 6 and
    // 7; position 3 fills 4, 5, 6.
    int i = 5 - (position / 2);

    for (BonusesGroup group : BonusesGroup.values()) {
      // ALL is never offered; unloaded groups are skipped but still counted in position.
      if (group != BonusesGroup.ALL && group.isLoaded()) {
        addItem(new GuiItemSelectBonusesGroup(this, i, 2, group));
        i++;
        if (i == 5 && position % 2 == 0) {
          i++;
        }
      }
    }
    addItem(new GuiItemText(this, 5, 4, MaterialUtils.getMaterial("SIGN"), "select_bonuses_group_info"));

    for (i = 1; i <= 9; i++) {
      if (i != 5) {
        addItem(new GuiItemPanel(this, i, getSize() / 9, 15));
      }
    }
  }
}

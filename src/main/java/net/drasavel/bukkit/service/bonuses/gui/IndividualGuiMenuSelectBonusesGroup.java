/*
 * Selection screen that lists each loaded group other than ALL in row 2, centred around column 5.
 * An info sign sits below, with panes along the row given by getSize()/9. Clicking a group stores
 * it and opens the hub.
 */
package net.drasavel.bukkit.service.bonuses.gui;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.bonuses.BonusesGroup;
import net.drasavel.bukkit.service.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemPanel;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemText;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

public class IndividualGuiMenuSelectBonusesGroup extends IndividualGuiMenu {

    public IndividualGuiMenuSelectBonusesGroup(String key, Session session) {
        // Rows are the larger of 4 and (constants - 2)/9 + 1; with 5 constants that is 3/9 + 1 =
        // 1, so 4 rows.
        super(key,
                session,
                Math.max(4, ((BonusesGroup.values().length - 2) / 9) + 1),
                Message.getTranslation("select_bonuses_group_title", session.getLang())
        );

        // size counts every constant except ALL, loaded or not. For size 4 the start column is 3,
        // and placement goes 3, 4, then skips 5 because the count is even, then 6, 7. For size 3
        // it goes 4, 5, 6.
        int size = BonusesGroup.values().length - 1;
        int slot = 5 - size / 2;
        for (BonusesGroup group : BonusesGroup.values()) {
            if (group != BonusesGroup.ALL && group.isLoaded()) {
                this.addItem(
                        new GuiItemSelectBonusesGroup(this,
                                slot,
                                2,
                                group
                        )
                );
                if (++slot == 5 && size % 2 == 0)
                    slot++;
            }
        }
        addItem(
                new GuiItemText(this,
                        5, 4,
                        MaterialUtils.getMaterial("SIGN"),
                        "select_bonuses_group_info"
                )
        );
        for (int i = 1; i <= 9; i++) {
            if (i != 5) {
                // Panes fill every column except 5 in the row numbered getSize()/9.
                addItem(new GuiItemPanel(this, i, getSize() / 9, 15));
            }
        }

    }
}

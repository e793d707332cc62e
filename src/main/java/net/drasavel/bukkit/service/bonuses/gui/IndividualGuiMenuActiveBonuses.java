/*
 * Paged four-row menu of the running bonuses that belong to the group stored in session metadata.
 * The constructor gathers matching bonuses once, after calling update on each total bonus, and
 * sets the page count. onLoadPage places up to 27 icons per page, or a red pane linking to the
 * shop when there are none. It then adds a back button to the hub and fills empty bottom-row slots
 * with panes.
 */
package net.drasavel.bukkit.service.bonuses.gui;

import java.util.ArrayList;
import java.util.List;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.bonuses.Bonus;
import net.drasavel.bukkit.service.bonuses.BonusesGroup;
import net.drasavel.bukkit.service.bonuses.BonusesPlayer;
import net.drasavel.bukkit.service.bonuses.BonusesService;
import net.drasavel.bukkit.service.bonuses.TotalBonus;
import net.drasavel.bukkit.service.gui.GuiPage;
import net.drasavel.bukkit.service.gui.IndividualGuiMenuPages;
import net.drasavel.bukkit.service.gui.IndividualGuiPage;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemBack;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemOpenGui;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemPanel;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

import org.bukkit.DyeColor;

public class IndividualGuiMenuActiveBonuses extends IndividualGuiMenuPages {

    private final List<Bonus> bonuses = new ArrayList<>();

    public IndividualGuiMenuActiveBonuses(String key, Session session) {
        super(key, session, 4, Message.getTranslation("bonuses_menu_active_title", session.getLang()), 1);
        BonusesPlayer bonusesPlayer = BonusesService.getInstance().getBonusesSession(session);
        // Reads the group chosen on the selection screen; only bonuses whose group equals it are
        // kept.
        BonusesGroup group = (BonusesGroup)getSession().getMetadata("bonuses-group");
        for (TotalBonus totalBonus : bonusesPlayer.getTotalBonuses().values()) {
            // update is called on each total bonus before its bonuses are read, so the activated
            // check sees the state left by that call.
            totalBonus.update();
            for (Bonus bonus : totalBonus.getBonuses())
                if (bonus.isActivated() && bonus.getGroup().equals(group))
                    bonuses.add(bonus);
        }
        if (!bonuses.isEmpty()) {
            // Page count is a ceiling division by 27: 27 bonuses give 1 page and 28 give 2. With
            // no bonuses, the count passed to the super constructor stays.
            setCountPage(1 + (bonuses.size() - 1) / 27);
        }
    }

    @Override
    public void onLoadPage(GuiPage guiPage, Session session) {
        IndividualGuiPage page = (IndividualGuiPage) guiPage;
        int slot = 0;
        if (bonuses.isEmpty()) {
            page.getItems().add(new GuiItemOpenGui(page,
                    5, 2,
                    ItemStackUtils.createColoredPane(DyeColor.RED),
                    Message.getTranslation("bonuses_menu_player_empty", getSession().getLang()),
                    "buy_bonuses"
            ));
        } else {
            // Page p starts at bonus p*27. The slot maps to column 1+slot%9 and row 1+slot/9, so
            // slot 10 lands at column 2, row 2, and rows 1 to 3 hold the icons.
            for (int i = page.getPage() * 27; i < this.bonuses.size() && slot < 27; slot++, i++) {
                Bonus bonus = bonuses.get(i);
                page.getItems().add(new GuiItemActiveBonus(page, 1 + slot % 9, 1 + slot / 9, bonus));
            }
        }

        page.addItem(new GuiItemBack(page, 1, "bonuses"));

        // Indices 28 to 35 are the bottom row after the back button, for example 28 maps to column
        // 2, row 4. Only slots that are null or air get a pane.
        for (int i = 28; i < 36; i++) {
            if (page.getInventory().getItem(i) == null || page.getInventory().getItem(i).getType().equals(MaterialUtils.getMaterial("AIR"))) {
                page.getItems().add(new GuiItemPanel(page, 1 + i % 9, 1 + i / 9, 15));
            }
        }

    }
}

/*
 * Paged list of bonuses the player owns but has not activated, limited to the group stored in
 * session metadata. Each bonus becomes a clickable icon whose activation permission comes from the
 * player's bonus session. Paging and the empty-list red pane work as in the active-bonus menu. The
 * bottom row gets a back button to the hub and panes in its empty slots.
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

public class IndividualGuiMenuPlayerBonuses extends IndividualGuiMenuPages {

    private final List<Bonus> bonuses = new ArrayList<>();
    /**
     * Field initializers run after the super constructor, so getSession() is already available
     * here; onLoadPage reuses this session for permission checks.
     */
    private final BonusesPlayer bonusesPlayer = BonusesService.getInstance().getBonusesSession(getSession());

    public IndividualGuiMenuPlayerBonuses(String key, Session session) {
        super(key, session, 4, Message.getTranslation("bonuses_menu_player_title", session.getLang()), 1);
        BonusesGroup group = (BonusesGroup)getSession().getMetadata("bonuses-group");
        for (TotalBonus totalBonus : bonusesPlayer.getTotalBonuses().values()) {
            totalBonus.update();
            for (Bonus bonus : totalBonus.getBonuses()) {
                // Keeps only bonuses not yet activated in the chosen group, the opposite of the
                // active-bonus filter.
                if (!bonus.isActivated() && bonus.getGroup().equals(group))
                    bonuses.add(bonus);
            }
        }
        if (!bonuses.isEmpty()) {
            // Ceiling division by 27, for example 30 bonuses give 2 pages.
            setCountPage(1 + (bonuses.size() - 1) / 27);
        }
    }

    @Override
    public void onLoadPage(GuiPage guiPage, Session session) {
        IndividualGuiPage page = (IndividualGuiPage) guiPage;
        int slot = 0;
        if (bonuses.isEmpty()) {
            page.getItems().add(new GuiItemOpenGui(page, 5, 2, ItemStackUtils.createColoredPane(DyeColor.RED), Message.getTranslation("bonuses_menu_player_empty", getSession().getLang()), "buy_bonuses"));
        } else {
            for (int i = page.getPage() * 27; i < this.bonuses.size() && slot < 27; slot++, i++) {
                Bonus bonus = bonuses.get(i);
                // Page p shows bonuses p*27 onward. Permission is checked per bonus each time a
                // page loads.
                page.getItems().add(new GuiItemPlayerBonus(page, 1 + slot % 9, 1 + slot / 9, bonus, bonusesPlayer.isAllowToActivate(bonus)));
            }
        }
        // Index 27 holds the back button at column 1, row 4; indices 28 to 35 get panes only where
        // the slot is null or air.
        for (int i = 27; i < 36; i++) {
            if (i == 27) {
                page.addItem(new GuiItemBack(page, 1, "bonuses"));
            } else if (page.getInventory(getSession().getLang()).getItem(i) == null || page.getInventory(getSession().getLang()).getItem(i).getType().equals(MaterialUtils.getMaterial("AIR"))) {
                page.getItems().add(new GuiItemPanel(page, 1 + i % 9, 1 + i / 9, 15));
            }
        }
    }

}

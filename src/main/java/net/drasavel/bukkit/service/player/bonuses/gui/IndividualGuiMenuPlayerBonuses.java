/*
 * Lists, in a paged menu, the player's owned bonuses for the selected group that are not yet
 * activated. The constructor refreshes each total bonus and collects the matches. onLoadPage
 * places a clickable item for each bonus on the page, together with whether it may be activated
 * now. An empty list gets a red pane linking to the shop, and the bottom row is finished with a
 * back button and filler panels.
 */
package net.drasavel.bukkit.service.player.bonuses.gui;

import java.util.ArrayList;
import java.util.List;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiPage;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenuPages;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiPage;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemBack;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemOpenGui;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemPanel;
import net.drasavel.bukkit.service.player.bonuses.Bonus;
import net.drasavel.bukkit.service.player.bonuses.BonusesGroup;
import net.drasavel.bukkit.service.player.bonuses.BonusesPlayer;
import net.drasavel.bukkit.service.player.bonuses.BonusesService;
import net.drasavel.bukkit.service.player.bonuses.TotalBonus;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

import org.bukkit.DyeColor;

public class IndividualGuiMenuPlayerBonuses extends IndividualGuiMenuPages {
    private final List<Bonus> bonuses = new ArrayList<>();
    /**
     * Kept so that onLoadPage can ask, per bonus, whether activation is allowed.
     */
    private final BonusesPlayer bonusesPlayer;

    public IndividualGuiMenuPlayerBonuses(String key, Session session) {
        super(key, session, 4, "bonuses_menu_player_title", 1);
        bonusesPlayer = BonusesService.getInstance().getBonusesSession(getSession());
        BonusesGroup group = (BonusesGroup) getSession().getMetadata("bonuses-group");

        for (TotalBonus totalBonus : bonusesPlayer.getTotalBonuses().values()) {
            // Refreshed before filtering, so the activation state read just below is current.
            totalBonus.update();
            for (Bonus bonus : totalBonus.getBonuses()) {
                // This is the inverse of the active-bonuses filter. If no group is in the
                // metadata, nothing matches, since equals with null is false for an enum.
                if (!bonus.isActivated() && bonus.getGroup().equals(group)) bonuses.add(bonus);
            }
        }

        if (!bonuses.isEmpty()) {
            // Pages hold 27 bonuses each. For example, 54 bonuses give 1 + 53/27 = 2 pages.
            setCountPage(1 + (bonuses.size() - 1) / (9 * 3));
        }
    }

    @Override
    public void onLoadPage(GuiPage guiPage, Session session) {
        IndividualGuiPage page = (IndividualGuiPage) guiPage;
        int slot = 0;

        if (!bonuses.isEmpty()) {
            for (int i = page.getPage() * 9 * 3; i < bonuses.size() && slot < 9 * 3; slot++, i++) {
                Bonus bonus = bonuses.get(i);
                // Permission is checked when the page loads, and the item keeps that answer until
                // the menu is rebuilt.
                page.getItems().add(new GuiItemPlayerBonus(page, 1 + slot % 9, 1 + slot / 9, bonus, bonusesPlayer.isAllowToActivate(bonus)));
            }
        } else {
            page.getItems().add(new GuiItemOpenGui(page, 5, 2,
                    ItemStackUtils.createColoredPane(DyeColor.RED),
                    Message.getTranslation("bonuses_menu_player_empty", getSession().getLang()),
                    "buy_bonuses"));
        }

        // Index 27 gets the back button. Indexes 28 to 35 get a panel only when their cell is
        // empty or air, for example index 35 at column 9, row 4.
        for (int i = 9 * 3; i < 9 + (9 * 3); i++) {
            if (i == 9 * 3)
                page.addItem(new GuiItemBack(page, 1, "bonuses"));
            else if (page.getInventory(getSession().getLang()).getItem(i) == null || page.getInventory(getSession().getLang()).getItem(i).getType().equals(MaterialUtils.getMaterial("AIR"))) {
                page.getItems().add(new GuiItemPanel(page, 1 + i % 9, 1 + i / 9, 15));
            }
        }
    }
}

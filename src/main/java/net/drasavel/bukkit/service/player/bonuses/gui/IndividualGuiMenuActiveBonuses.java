/*
 * Shows, in a four-row paged menu, the player's currently active bonuses for the group stored in
 * session metadata. The constructor refreshes each total bonus and collects the matching active
 * bonuses into a list. It then sets the page count. onLoadPage puts up to 27 bonuses from that
 * list into the top three rows and finishes the bottom row with a back button and filler panels.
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

public class IndividualGuiMenuActiveBonuses extends IndividualGuiMenuPages {
    /**
     * Built once per menu instance, so bonuses that expire or start later are not seen until the
     * menu is created again.
     */
    private final List<Bonus> bonuses = new ArrayList<>();

    public IndividualGuiMenuActiveBonuses(String key, Session session) {
        super(key, session, 4, "bonuses_menu_active_title", 1);

        BonusesPlayer bonusesPlayer = BonusesService.getInstance().getBonusesSession(session);
        BonusesGroup group = (BonusesGroup) getSession().getMetadata("bonuses-group");

        for (TotalBonus totalBonus : bonusesPlayer.getTotalBonuses().values()) {
            // update runs before the bonuses are read, so their state is refreshed before
            // filtering.
            totalBonus.update();
            for (Bonus bonus : totalBonus.getBonuses()) {
                // The group is compared with equals. If no group is in the metadata, no bonus
                // matches and the empty-state item appears.
                if (bonus.isActivated() && bonus.getGroup().equals(group)) bonuses.add(bonus);
            }
        }
        // Pages hold 27 bonuses each. For example, 27 bonuses give 1 + 26/27 = 1 page and 28 give
        // 1 + 27/27 = 2. With an empty list, the page count set by the super call stays.
        if (!bonuses.isEmpty())
            setCountPage(1 + (bonuses.size() - 1) / (9 * 3));
    }


    @Override
    public void onLoadPage(GuiPage guiPage, Session session) {
        IndividualGuiPage page = (IndividualGuiPage) guiPage;
        int slot = 0;

        if (!bonuses.isEmpty()) {
            // The loop starts at index page.getPage() * 27 and stops at the end of the list or
            // after 27 slots.
            for (int i = page.getPage() * 9 * 3; i < bonuses.size() && slot < 9 * 3; slot++, i++) {
                Bonus bonus = bonuses.get(i);
                // Slots map to 1-based columns and rows. For example, slot 10 goes to column 1 +
                // 10 % 9 = 2 and row 1 + 10 / 9 = 2.
                page.getItems().add(new GuiItemActiveBonus(page, 1 + slot % 9, 1 + slot / 9, bonus));
            }

        } else {
            // When nothing is active, a red pane in the centre links to the shop.
            page.getItems().add(new GuiItemOpenGui(page, 5, 2,
                    ItemStackUtils.createColoredPane(DyeColor.RED),
                    Message.getTranslation("bonuses_menu_player_empty", getSession().getLang()),
                    "buy_bonuses"));
        }

        page.addItem(new GuiItemBack(page, 1, "bonuses"));

        // Indexes 28 to 35 cover the bottom row after the back button's cell. For example, index
        // 28 maps to column 2, row 4. Only empty or air cells receive a panel, so items placed
        // earlier are kept.
        for (int i = 28; i < 9 + 27; i++) {
            if (page.getInventory().getItem(i) == null || page.getInventory().getItem(i).getType().equals(MaterialUtils.getMaterial("AIR"))) {
                page.getItems().add(new GuiItemPanel(page, 1 + i % 9, 1 + i / 9, 15));
            }
        }
    }


}

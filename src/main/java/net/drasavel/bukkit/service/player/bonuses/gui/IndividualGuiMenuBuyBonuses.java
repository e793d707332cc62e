/*
 * Presents the products of the selected bonus group as a paged shop. The group is read from
 * session metadata, and the first declared group is used if none is set. Each page places up to 27
 * buy buttons, and each button fetches the balance itself. The bottom row is built only after an
 * async balance lookup returns on the main thread. It holds a back button, a gold-ingot item
 * showing the balance, and panels in the empty cells.
 */
package net.drasavel.bukkit.service.player.bonuses.gui;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.GuiPage;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenuPages;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiPage;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemBack;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemPanel;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemText;
import net.drasavel.bukkit.service.player.bonuses.BonusesGroup;
import net.drasavel.bukkit.service.player.bonuses.BonusesService;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;

public class IndividualGuiMenuBuyBonuses extends IndividualGuiMenuPages {
    private static final BonusesService bonusesService = BonusesService.getInstance();

    /**
     * This initializer runs after the super constructor returns, so getSession() is already
     * available here.
     */
    private BonusesGroup group = (BonusesGroup) getSession().getMetadata("bonuses-group");

    public IndividualGuiMenuBuyBonuses(String key, Session session) {
        super(key, session, 4, "bonuses_menu_buy_title", 1);

        // When no group is stored in metadata, the shop falls back to the first declared group.
        if (group == null) group = BonusesGroup.values()[0];

        // Pages hold 27 products each, so 30 products give 1 + 29/27 = 2 pages.
        if (group != null && group.getBonusProducts() != null && !group.getBonusProducts().isEmpty())
            setCountPage(1 + (group.getBonusProducts().size() - 1) / (9 * 3));
    }


    @Override
    public void onLoadPage(GuiPage guiPage, Session session) {
        IndividualGuiPage page = (IndividualGuiPage) guiPage;
        int slot = 0;

        for (int i = page.getPage() * 9 * 3; i < group.getBonusProducts().size() && slot < 9 * 3; slot++, i++) {
            // Buy buttons take the linear slot directly, from 0 to 26, instead of column and row.
            page.getItems().add(new GuiItemBuyBonus(guiPage, slot, group.getBonusProducts().get(i)));
        }

        // onLoadPage returns before this task finishes, so the bottom row appears a moment after
        // the products.
        AsyncScheduler.run(()->{
            int gold = bonusesService.getCoinsService().getCoins(getSession().getId(), "gold");
            Scheduler.run(()->{
                // Indexes 27 to 35 are the fourth row. Index 27 gets the back button, and index 31
                // maps to column 1 + 31 % 9 = 5, row 1 + 31 / 9 = 4, for the balance item.
                for (int i = 9 * 3; i < 9 + (9 * 3); i++) {
                    if (i == 9 * 3)
                        guiPage.addItem(new GuiItemBack(guiPage, 1, "bonuses"));
                    else if (i == 9 * 3 + 4) {
                        GuiItem item = new GuiItemText(guiPage, 1 + i % 9, 1 + i / 9, MaterialUtils.getMaterial("GOLD_INGOT"), "bonuses_buy_gold",
                                "%gold%",
                                GuiItemBuyBonus.getFormatedGold(getSession().getLang(), gold));
                        item.setEnchantEffect(true);
                        guiPage.addItem(item);

                    } else if (guiPage.getInventory(getSession().getLang()).getItem(i) == null || guiPage.getInventory(getSession().getLang()).getItem(i).getType().equals(MaterialUtils.getMaterial("AIR"))) {
                        page.getItems().add(new GuiItemPanel(guiPage, 1 + i % 9, 1 + i / 9, 15));
                    }
                }
            });
        });
    }
}

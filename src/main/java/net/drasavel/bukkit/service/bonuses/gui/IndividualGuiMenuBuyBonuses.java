/*
 * Paged shop for the bonus products of the group stored in session metadata, 27 per page, each
 * shown as a buy button. The bottom row is built only after an asynchronous gold lookup. It holds
 * a back button, a glinting balance display at index 31, and panes in the remaining empty slots.
 */
package net.drasavel.bukkit.service.bonuses.gui;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.bonuses.BonusProduct;
import net.drasavel.bukkit.service.bonuses.BonusesGroup;
import net.drasavel.bukkit.service.bonuses.BonusesService;
import net.drasavel.bukkit.service.gui.GuiItem;
import net.drasavel.bukkit.service.gui.GuiPage;
import net.drasavel.bukkit.service.gui.IndividualGuiMenuPages;
import net.drasavel.bukkit.service.gui.IndividualGuiPage;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemBack;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemPanel;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemText;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;

public class IndividualGuiMenuBuyBonuses extends IndividualGuiMenuPages {

    private static final BonusesService bonusesService = BonusesService.getInstance();

    /**
     * Taken from session metadata, or the first group constant when none has been chosen.
     */
    private BonusesGroup group;

    public IndividualGuiMenuBuyBonuses(String key, Session session) {
        super(key, session, 4, Message.getTranslation("bonuses_menu_buy_title", session.getLang()), 1);
        group = (BonusesGroup) getSession().getMetadata("bonuses-group");
        if (group == null) {
            group = BonusesGroup.values()[0];
        }
        if (group != null) {
            // A null or empty product list leaves the page count given to the super constructor.
            if (group.getBonusProducts() != null && !group.getBonusProducts().isEmpty()) {
                setCountPage(1 + (group.getBonusProducts().size() - 1) / 27);
            }
        }
    }

    @Override
    public void onLoadPage(GuiPage guiPage, Session session) {
        IndividualGuiPage page = (IndividualGuiPage) guiPage;
        int slot = 0;
        // The buy button takes a raw inventory index from 0 to 26 rather than a column and row;
        // each button also fetches the balance for itself.
        for (int i = page.getPage() * 27; i < this.group.getBonusProducts().size() && slot < 27; slot++, i++) {
            page.getItems().add(new GuiItemBuyBonus(guiPage, slot, (BonusProduct) group.getBonusProducts().get(i)));
        }
        // The bottom row is added inside the Scheduler.run callback after the balance arrives, so
        // it appears after the product buttons.
        AsyncScheduler.run(() -> {
            int gold = bonusesService.getCoinsService().getCoins(getSession().getId(), "gold");
            Scheduler.run(() -> {
                for (int i = 27; i < 36; i++) {
                    // Index 27 is column 1, row 4 for the back button, and index 31 is column 5,
                    // row 4 for the balance.
                    if (i == 27) {
                        guiPage.addItem(new GuiItemBack(guiPage, 1, "bonuses"));
                    } else if (i == 31) {
                        GuiItem item = new GuiItemText(guiPage,
                                1 + i % 9, 1 + i / 9,
                                MaterialUtils.getMaterial("GOLD_INGOT"),
                                "bonuses_buy_gold",
                                "%gold%", GuiItemBuyBonus.getFormatedGold(getSession().getLang(), gold)
                        );
                        item.setEnchantEffect(true);
                        guiPage.addItem(item);
                    } else if (guiPage.getInventory(getSession().getLang()).getItem(i) == null || guiPage.getInventory(getSession().getLang()).getItem(i).getType().equals(MaterialUtils.getMaterial("AIR"))) {
                        // Panes only go into slots that are still null or air.
                        page.getItems().add(new GuiItemPanel(guiPage, 1 + i % 9, 1 + i / 9, 15));
                    }
                }
            });
        });

    }
}

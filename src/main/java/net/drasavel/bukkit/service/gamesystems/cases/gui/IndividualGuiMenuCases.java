/*
 * Shows the session's cases for the current server as a paged inventory menu, 36 per page in rows
 * of nine, with a row of five luck-level icons under them. The constructor fetches the case list
 * off the main thread, then sets the page count and sets init on the main thread. onLoadPage adds
 * nothing until init is set. After that it adds a shop link and, off the main thread, fills the
 * page with case items, or a red pane if the list is empty, and then the luck icons. Subclasses
 * change the per-case item through createGuiItemCase.
 */
package net.drasavel.bukkit.service.gamesystems.cases.gui;

import java.util.List;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.cases.CasePlayer;
import net.drasavel.bukkit.service.gamesystems.cases.CaseService;
import net.drasavel.bukkit.service.gamesystems.cases.Lucky;
import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.GuiPage;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenuPages;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemOpenURL;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemText;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.DyeColor;

public class IndividualGuiMenuCases extends IndividualGuiMenuPages {
    /**
     * Stays false until the page count is known; pages loaded before that stay empty until the
     * constructor's callback refills the open one.
     */
    private boolean init = false;

    public IndividualGuiMenuCases(final String key, final Session session) {
        super(key, session, 6, "гуи_ваши_кейсы", 1);
        AsyncScheduler.run(() -> {
            final CasePlayer caseSession = CaseService.getInstance().getCasePlayer(session);
            final List<CasePlayer.CaseItem> cases = caseSession.getCases(CaseService.getInstance().getServerService().getServer(ServerUtils.CURRENT_SERVER_NAME));
            // The rest runs on the main thread, after the opening that built this menu: a page open by
            // then got nothing from onLoadPage and is filled now, one opened later fills itself.
            Scheduler.run(() -> {
                // One page per 36 cases, at least one: 0 cases gives max(-1,0)/36+1 = 1, 36 gives
                // 35/36+1 = 1, 37 gives 36/36+1 = 2.
                setCountPage(Math.max(cases.size() - 1, 0) / 36 + 1);
                init = true;
                if (getCurrentPage(session) != -1) {
                    this.onLoadPage(getPage(getCurrentPage(session), session), session);
                }
            });
        });
    }

    @Override
    public void onLoadPage(final GuiPage page, final Session session) {
        if (init) {
            // Added right away, before the async part, so the shop link shows even while the cases
            // are still loading.
            page.addItem(new GuiItemOpenURL(page, "https://shop.example/shop", "кейсы_показатель_удачи"));

            // The case list is fetched again on every page load, so a page always shows the
            // current cases rather than the constructor's snapshot.
            AsyncScheduler.run(() -> {

                final CasePlayer caseSession = CaseService.getInstance().getCasePlayer(getSession());
                final List<CasePlayer.CaseItem> cases = caseSession.getCases(CaseService.getInstance().getServerService().getServer(ServerUtils.CURRENT_SERVER_NAME));
                if (cases.isEmpty()) {
                    final GuiItem emptyItem = new GuiItemOpenURL(page, 2, 2, ItemStackUtils.createColoredPane(DyeColor.RED), "https://shop.example/shop", "кейсов_нет");
                    page.addItem(emptyItem);
                } else {
                    // Page 0 takes entries 0 to 35 and page 1 takes 36 to 71; the subList end is
                    // clamped to the list size, so a last page may be partly filled.
                    int start = page.getPage() * 36;
                    int x = 1;
                    int y = 1;
                    for (CasePlayer.CaseItem caseItem : cases.subList(start, Math.min(cases.size(), start + 36))) {
                        page.addItem(createGuiItemCase(page, x, y, caseItem));
                        // Column runs from 1 to 9 and wraps to the next row, so a full page fills
                        // rows 1 to 4.
                        if (++x > 9) {
                            x = 1;
                            y++;
                        }
                    }
                }

                final int openFactor = caseSession.getOpenFactor();
                final Lucky lucky = CaseService.getInstance().getLucky(openFactor, getSession());// текущее поле пользователя
                final List<Lucky> luckies = CaseService.getInstance().getLuckies();
                final int number = luckies.indexOf(lucky);
                // Rounds down to a multiple of five, so the five icons show the block that holds
                // the current level: number 7 gives index 5, so levels 5 to 9 are shown.
                int index = number / 5 * 5;
                int amount = 1;
                boolean current = false;
                final Lucky last = luckies.get(luckies.size() - 1);

                // Columns 3 to 7 of row 5 take one level each, and the stack sizes 1 to 5 number
                // them in the block.
                for (int column = 3; column < 8; column++) {
                    final Lucky luckyItem = luckies.get(index++);
                    final GuiItem guiItem = page.addItem(new GuiItemText(page, column, 5, luckyItem.getIcon()));
                    guiItem.setAmount(amount++);
                    // Levels before the current one get the previous-level text, the current one
                    // glows, and the current flag marks every later level as a coal "next" level.
                    if (luckyItem.equals(lucky)) {
                        guiItem.setText(last.equals(lucky) ? "последний.уровень.удачи" : "текущий.уровень.удачи", "{index}", String.valueOf(luckyItem.getLevel()), "{text}", luckyItem.getMessage(getSession().getLang()));
                        guiItem.setEnchantEffect(true);
                        current = true;
                    } else if (current) {
                        guiItem.getItem().setType(MaterialUtils.getMaterial("COAL"));
                        guiItem.setText(last.equals(luckyItem) ? "след.последний.уровень.удачи" : "след.уровень.удачи", "{index}", String.valueOf(luckyItem.getLevel()));
                    } else {
                        guiItem.setText("пред.уровень.удачи", "{index}", String.valueOf(luckyItem.getLevel()), "{text}", luckyItem.getMessage(getSession().getLang()));
                    }
                    // Optional extra translated text goes under the main text after a blank line.
                    if (!luckyItem.getAppendTextKey().isEmpty()) {
                        guiItem.setText(guiItem.getText() + "\n\n" + Message.getTranslation(luckyItem.getAppendTextKey(), getSession().getLang()));
                    }
                }
            });
        }
    }

    protected GuiItem createGuiItemCase(final GuiPage page, final int x, final int y, final CasePlayer.CaseItem item) {
        return new GuiItemCase(page, x, y, item);
    }

}

/*
 * Builds a paged menu of the cases a player holds on the current server, with a row of five items
 * below showing the player's luck level. The constructor counts the cases off the main thread and
 * hands the page count to the main-thread scheduler. Each page load adds a link item at once, then
 * fetches the cases again in the background and places up to 36 of them for the current page. It
 * then draws the luck row. Case buttons come from createGuiItemCase, so a subclass can change the
 * button type without changing the layout.
 */
package net.drasavel.bukkit.service.gamesystems.cases.gui;

import java.util.List;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.cases.CasePlayer;
import net.drasavel.bukkit.service.gamesystems.cases.CaseService;
import net.drasavel.bukkit.service.gamesystems.cases.Lucky;
import net.drasavel.bukkit.service.gamesystems.guisystem.defaultitems.individual.IndividualGuiItemText;
import net.drasavel.bukkit.service.gamesystems.guisystem.IndividualGui;
import net.drasavel.bukkit.service.gamesystems.guisystem.IndividualGuiPages;
import net.drasavel.bukkit.service.gamesystems.guisystem.defaultitems.individual.IndividualGuiItemOpenURL;
import net.drasavel.bukkit.service.gamesystems.guisystem.item.IndividualGuiItem;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.DyeColor;

public class GuiCases extends IndividualGuiPages {

    public GuiCases(String key, Session session) {
        super(key, session, 6, 1);

        AsyncScheduler.run(() -> {
            CasePlayer caseSession = CaseService.getInstance().getCasePlayer(session);
            List<CasePlayer.CaseItem> cases = caseSession.getCases(CaseService.getInstance().getServerService().getServer(ServerUtils.CURRENT_SERVER_NAME));
            // 36 cases per page; the pages are rebuilt and opened on the main thread
            int pageCount = Math.max(cases.size() - 1, 0) / 36 + 1;
            // pageCount is max(n−1, 0)/36 + 1. Zero cases still give one page (0/36 + 1), 36 cases
            // give 1 page and 37 give 2. setPageCount runs through the main-thread scheduler, not
            // on this background thread.
            Scheduler.run(() -> setPageCount(pageCount));
        });
    }

    @Override
    public void onLoadPage(IndividualGui page) {
        // This item is added before the background task starts, so it is present even while the
        // cases and the luck row are still loading.
        page.addItem(new IndividualGuiItemOpenURL(page, "https://shop.example/shop", "кейсы_показатель_удачи"));

        AsyncScheduler.run(() -> {
            CasePlayer caseSession = CaseService.getInstance().getCasePlayer(page.getSession());
            List<CasePlayer.CaseItem> cases = caseSession.getCases(CaseService.getInstance().getServerService().getServer(ServerUtils.CURRENT_SERVER_NAME));

            // With no cases, a single red pane at column 2, row 2 is shown in place of the grid,
            // carrying the same link and the empty-state translation key.
            if (cases.isEmpty()) {
                IndividualGuiItem item = new IndividualGuiItemOpenURL(page, 2, 2, ItemStackUtils.createColoredPane(DyeColor.RED), "https://shop.example/shop", "кейсов_нет");

                page.addItem(item);
            } else {
                // start is currentPage × 36, and subList clips the end to the list size. For
                // example, currentPage 1 with 40 cases takes subList(36, 40) and places four
                // items.
                int start = currentPage * 36;

                int x = 1;
                int y = 1;

                for (CasePlayer.CaseItem caseItem : cases.subList(start, Math.min(cases.size(), start + 36))) {
                    page.addItem(createGuiItemCase(page, x, y, caseItem));

                    // x wraps after nine columns, so a full slice of 36 fills rows 1 to 4 and
                    // never reaches the luck row on row 5.
                    if (++x > 9) {
                        x = 1;
                        y += 1;
                    }
                }
            }

            // The player's open factor picks the luck level, and that level's position in the full
            // list decides which group of five is drawn.
            int openFactory = caseSession.getOpenFactor();

            Lucky lucky = CaseService.getInstance().getLucky(openFactory, page.getSession());

            List<Lucky> luckies = CaseService.getInstance().getLuckies();
            int number = luckies.indexOf(lucky);

            // first level of the group of five that contains the current level
            int index = number / 5 * 5;

            int amount = 1;

            boolean current = false;

            Lucky last = luckies.get(luckies.size() - 1);
            // Columns 3 to 7 hold five consecutive levels starting at index. For example, number 7
            // gives index 5, so positions 5 to 9 are shown and the player's level sits in the
            // third column. Stack sizes 1 to 5 mark each item's place in the group.
            for (int column = 3; column < 8; column++) {
                Lucky entry = luckies.get(index++);

                IndividualGuiItem guiItem = page.addItem(new IndividualGuiItemText(page, column, 5, entry.getIcon()));
                guiItem.setAmount(amount++);
                // The player's own level glows and uses a separate translation key when it is also
                // the final level in the list.
                if (entry.equals(lucky)) {
                    guiItem.setTextByKey(last.equals(lucky) ? "последний.уровень.удачи" : "текущий.уровень.удачи",
                            "{index}", String.valueOf(entry.getLevel()),
                            "{text}", entry.getMessage(page.getSession().getLang()));
                    guiItem.setEnchantEffect(true);
                    current = true;
                } else if (current) {
                    guiItem.setType(MaterialUtils.getMaterial("COAL"));
                    guiItem.setTextByKey(last.equals(entry) ? "след.последний.уровень.удачи" : "след.уровень.удачи",
                            "{index}", String.valueOf(entry.getLevel()));
                } else {
                    guiItem.setTextByKey("пред.уровень.удачи",
                            "{index}", String.valueOf(entry.getLevel()),
                            "{text}", entry.getMessage(page.getSession().getLang()));
                }

                // A level with an extra translation key has that text appended after a blank line,
                // whichever of the three branches above it took.
                if (!entry.getAppendTextKey().isEmpty()) {
                    guiItem.setText(guiItem.getText() + "\n\n" + Message.getTranslation(entry.getAppendTextKey(), page.getSession().getLang()));
                }
            }
        });
    }

    /**
     * Overridable hook that supplies the button for one case at the given grid cell.
     */
    protected IndividualGuiItem createGuiItemCase(IndividualGui page, int x, int y, CasePlayer.CaseItem item) {
        return new IndividualGuiItemCase(page, x, y, item);
    }
}

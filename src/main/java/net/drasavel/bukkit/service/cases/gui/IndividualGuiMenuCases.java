/*
 * A paged menu of the player's cases on the current server, 36 per page, with a row of luck levels
 * beneath. The constructor counts pages in an asynchronous task and sets init, and onLoadPage does
 * nothing until then. Once init is set, the page the session already shows is loaded. Each load
 * fetches the case list again asynchronously, lays out the slice for that page in a 9-wide grid,
 * and draws five luck levels around the player's current one. Subclasses change the slot type
 * through createGuiItemCase.
 */
package net.drasavel.bukkit.service.cases.gui;

import java.util.List;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.cases.CasePlayer;
import net.drasavel.bukkit.service.cases.CaseService;
import net.drasavel.bukkit.service.cases.Lucky;
import net.drasavel.bukkit.service.gui.GuiItem;
import net.drasavel.bukkit.service.gui.GuiPage;
import net.drasavel.bukkit.service.gui.IndividualGuiMenuPages;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemOpenURL;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemText;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.DyeColor;

public class IndividualGuiMenuCases extends IndividualGuiMenuPages {

    /**
     * Guards onLoadPage from drawing before the page count is known.
     */
    private boolean init = false;

    public IndividualGuiMenuCases(String key, Session session) {
        super(key, session, 6, "гуи_ваши_кейсы", 1);
        AsyncScheduler.run(() -> {
            CasePlayer caseSession = CaseService.getInstance().getCasePlayer(session);
            List<CasePlayer.CaseItem> caseItems = caseSession.getCases(CaseService.getInstance().getServerService().getServer(ServerUtils.CURRENT_SERVER_NAME));
            // 36 cases fit on a page: 0 cases gives max(-1,0)/36+1 = 1 page, 36 gives 35/36+1 = 1,
            // and 37 gives 36/36+1 = 2.
            this.setCountPage(Math.max(caseItems.size() - 1, 0) / 36 + 1);
            this.init = true;
            // A page is loaded here only when getCurrentPage reports something other than -1 for
            // the session.
            if(this.getCurrentPage(session) != -1)
            this.onLoadPage(this.getPage(this.getCurrentPage(session), session), session);
        });
    }

    @Override
    public void onLoadPage(GuiPage page, Session session){
        if(this.init) {
            page.addItem(new GuiItemOpenURL(page, "https://server.example/personal/shop", "кейссы_показатель_удачи"));
            AsyncScheduler.run(() -> {
                CasePlayer caseSession = CaseService.getInstance().getCasePlayer(this.getSession());
                List<CasePlayer.CaseItem> caseItems = caseSession.getCases(CaseService.getInstance().getServerService().getServer(ServerUtils.CURRENT_SERVER_NAME));
                // With no cases, a red pane linking to the shop sits at x 2, y 2 instead of the
                // grid.
                if (caseItems.isEmpty()) {
                    GuiItem item = new GuiItemOpenURL(page, 2, 2, ItemStackUtils.createColoredPane(DyeColor.RED), "https://server.example/personal/shop", "кейсов_нет");
                    page.addItem(item);
                } else {
                    // The slice runs from getPage()*36 for up to 36 items, cut at the list end.
                    int start = page.getPage() * 36;
                    int x = 1;
                    int y = 1;
                    for (CasePlayer.CaseItem item : caseItems.subList(start, Math.min(caseItems.size(), start + 36))) {
                        page.addItem(createGuiItemCase(page, x, y, item));
                        // Slots fill x 1 to 9 and then wrap to the next row, so a full slice of 36
                        // covers rows 1 to 4.
                        if (++x > 9) {
                            x = 1;
                            y++;
                        }
                    }

                }

                // The player's open count picks their Lucky level, and its position in the full
                // list is rounded down to a multiple of 5 to pick which block of five to show. For
                // example, position 7 gives a start of 5, so levels 5 to 9 appear at x 3 to 7 on
                // row 5.
                int openFactory = caseSession.getOpenFactory();
                Lucky lucky = CaseService.getInstance().getLucky(openFactory, this.getSession());
                List<Lucky> luckies = CaseService.getInstance().getLuckies();
                int number = luckies.indexOf(lucky);
                int index = (number / 5 ) * 5;
                int amount = 1;
                boolean current = false;
                Lucky last = luckies.get(luckies.size() -1);
                for (int xx = 3; xx < 8; xx++) {
                    Lucky it = luckies.get(index++);
                    GuiItem guiItem = page.addItem(new GuiItemText(page, xx, 5, it.getIcon()));
                    // Stack sizes count 1 to 5 across the row.
                    guiItem.setAmount(amount++);
                    // The current level glows and uses a separate key when it is the last level.
                    // Levels after it turn to coal with next-level text, and levels before it show
                    // previous-level text with their message.
                    if (it.equals(lucky)) {
                        guiItem.setText(last.equals(lucky) ? "последний.уровень.удачи" : "текущий.уровень.удачи", "{index}",String.valueOf(it.getLevel()),"{text}",it.getMessage(this.getSession().getLang()));
                        guiItem.setEnchantEffect(true);
                        current = true;
                    } else if (current) {
                        guiItem.getItem().setType(MaterialUtils.getMaterial("COAL"));
                        guiItem.setText(last.equals(it) ? "след.последний.уровень.удачи" : "след.уровень.удачи", "{index}", String.valueOf(it.getLevel()));
                    } else
                        guiItem.setText("пред.уровень.удачи", "{index}", String.valueOf(it.getLevel()), "{text}", it.getMessage(this.getSession().getLang()));
                    // A level with a non-empty append key gets that translation added after a
                    // blank line.
                    if (!it.getAppendTextKey().isEmpty())
                        guiItem.setText(guiItem.getText() + "\n\n" + Message.getTranslation(it.getAppendTextKey(), this.getSession().getLang()));
                }
            });
        }
    }

    /**
     * Hook that a subclass overrides to place its own slot type for each case.
     */
    protected GuiItem createGuiItemCase(GuiPage page, int x, int y, CasePlayer.CaseItem item) {
        return new GuiItemCase(page, x, y, item);
    }

}

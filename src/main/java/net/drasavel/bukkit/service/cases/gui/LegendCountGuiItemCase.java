/*
 * A case slot for the legend menu that opens several copies of the same case at once. A click
 * skips the altar and opening checks and goes straight to the inherited tryOpenCase, so a gold
 * price is still confirmed first. openCase opens up to the count chosen in the menu's flag, each
 * immediately, and sends one chat line per prize.
 */
package net.drasavel.bukkit.service.cases.gui;

import java.util.stream.Collectors;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.cases.CasePlayer;
import net.drasavel.bukkit.service.cases.CasePrize;
import net.drasavel.bukkit.service.cases.CaseService;
import net.drasavel.bukkit.service.cases.OpeningCase;
import net.drasavel.bukkit.service.gui.GuiPage;
import net.drasavel.core.api.ServerUtils;
import net.drasavel.core.util.Try;

import org.bukkit.event.inventory.InventoryClickEvent;

public class LegendCountGuiItemCase extends GuiItemCase {

    private final LegendIndividualGuiMenuCases guiMenu;

    public LegendCountGuiItemCase(GuiPage guiMenu, int x, int y, CasePlayer.CaseItem caseItem, LegendIndividualGuiMenuCases menu) {
        super(guiMenu, x, y, caseItem);
        this.guiMenu = menu;
    }

    @Override
    public void click(InventoryClickEvent event) {
        // Unlike the parent, no "openingCase" or altar check happens before opening.
        tryOpenCase(this.getSession());
    }

    @Override
    protected void openCase(Session session, CasePlayer caseSession, CasePlayer.CaseItem currentCaseItem) {
        int count = guiMenu.getCasesCount().getCount();
        // From the player's cases on this server, only those with the clicked case's id are taken,
        // up to count, and collected into a list before iterating. With a count of 5 and 3
        // matching cases, 3 are opened.
        caseSession.getCases(CaseService.getInstance().getServerService().getServer(ServerUtils.CURRENT_SERVER_NAME)).stream().filter(caseItem -> caseItem.getCase().getId() == currentCaseItem.getCase().getId()).limit(count).collect(Collectors.toList()).forEach(caseItem -> {
            OpeningCase.openCaseNow(session, caseSession, caseItem, CaseService.getInstance().getServerService().getServer(ServerUtils.CURRENT_SERVER_NAME), prize -> {
                // Try.ignore keeps a failure in sending the prize message from stopping the
                // remaining openings.
                Try.ignore(() -> session.sendTranslation("вам_выпало_cases", "{prize}",((CasePrize)prize).getName(session.getLang()), "{case}", caseItem.getCase().getName(session.getLang())));
            });
        });
    }

}

/*
 * A case item that opens several cases of the same kind in one click, as many as the count chosen
 * in its legend menu. openCase picks the player's cases on the current server with the clicked
 * case's id and caps them at that count. Each one is opened at once, and a chat message names each
 * prize.
 */
package net.drasavel.bukkit.service.gamesystems.cases.gui;

import java.util.stream.Collectors;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.cases.CasePlayer;
import net.drasavel.bukkit.service.gamesystems.cases.CaseService;
import net.drasavel.bukkit.service.gamesystems.cases.OpeningCase;
import net.drasavel.bukkit.service.gamesystems.gui.GuiPage;
import net.drasavel.core.api.ServerUtils;
import net.drasavel.core.util.Try;

import org.bukkit.event.inventory.InventoryClickEvent;

public class LegendCountGuiItemCase extends GuiItemCase {
    /**
     * Menu whose chosen count is read at click time, so a change made to the selector after the
     * page loaded still applies.
     */
    private final LegendIndividualGuiMenuCases guiMenu;

    public LegendCountGuiItemCase(final GuiPage guiMenu, final int x, final int y, final CasePlayer.CaseItem caseItem, final LegendIndividualGuiMenuCases menu) {
        super(guiMenu, x, y, caseItem);
        this.guiMenu = menu;
    }

    @Override
    public void click(final InventoryClickEvent event) {
        tryOpenCase(getSession());
    }

    @Override
    protected void openCase(final Session session, final CasePlayer caseSession, final CasePlayer.CaseItem currentCaseItem) {
        final int count = guiMenu.getCasesCount().getCount();
        // Matches are collected into a new list before any case is opened; if fewer exist than the
        // count, only those are opened.
        caseSession.getCases(CaseService.getInstance().getServerService().getServer(ServerUtils.CURRENT_SERVER_NAME)).stream().
                filter(caseItem -> caseItem.getCase().getId() == currentCaseItem.getCase().getId()).limit(count).collect(Collectors.toList()).forEach(caseItem ->
                OpeningCase.openCaseNow(session, caseSession, caseItem, CaseService.getInstance().getServerService().getServer(ServerUtils.CURRENT_SERVER_NAME),
                        prize -> {
                            // Message names the prize and the case in the session's language.
                            Try.ignore(() -> session.sendTranslation("вам_выпало_cases", "{prize}", prize.getReward().getName(session.getLang()), "{case}", caseItem.getCase().getName(session.getLang())));
                        }));

    }

}

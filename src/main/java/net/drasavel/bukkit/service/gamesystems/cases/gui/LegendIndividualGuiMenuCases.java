/*
 * Case menu variant with multi-open case items and a count selector in column 9, row 6. The
 * selector is kept in session metadata, so the chosen count survives page loads, and getCasesCount
 * reads the count from there when a case is clicked.
 */
package net.drasavel.bukkit.service.gamesystems.cases.gui;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.cases.CasePlayer;
import net.drasavel.bukkit.service.gamesystems.cases.CaseService;
import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.GuiPage;

public class LegendIndividualGuiMenuCases extends IndividualGuiMenuCases {

    public LegendIndividualGuiMenuCases(final String key, final Session session) {
        super(key, session);
    }

    @Override
    public void onLoadPage(final GuiPage page, final Session session) {
        super.onLoadPage(page, session);
        // Uses the last selector's value if one was stored; on the first load the service default
        // is used.
        LegendCountGuiItemFlag currentCount = (LegendCountGuiItemFlag) session.getMetadata("LegendCountGuiItemFlag");
        currentCount = new LegendCountGuiItemFlag(page, 9, 6, currentCount == null ? CaseService.getInstance().getDefaultLegendCasesCount() : currentCount.getCurrent());
        session.setMetadata("LegendCountGuiItemFlag", currentCount);
        page.addItem(currentCount);
    }

    @Override
    protected GuiItem createGuiItemCase(final GuiPage page, final int x, final int y, final CasePlayer.CaseItem item) {
        return new LegendCountGuiItemCase(page, x, y, item, this);
    }

    public LegendCasesCount getCasesCount() {
        // Reads the metadata that onLoadPage stores, so it depends on a page having been loaded
        // for this session.
        return getSession().getMetadata("LegendCountGuiItemFlag", LegendCountGuiItemFlag.class).getCurrent();
    }

}

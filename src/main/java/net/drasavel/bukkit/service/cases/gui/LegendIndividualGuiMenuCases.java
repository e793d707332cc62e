/*
 * The legend variant of the case menu: every case slot opens several copies, and each page also
 * carries a count flag at x 9, y 6. The flag is kept in session metadata under
 * "LegendCountGuiItemFlag", so a newly loaded page starts from the count chosen before.
 */
package net.drasavel.bukkit.service.cases.gui;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.cases.CasePlayer;
import net.drasavel.bukkit.service.cases.CaseService;
import net.drasavel.bukkit.service.gui.GuiItem;
import net.drasavel.bukkit.service.gui.GuiPage;

public class LegendIndividualGuiMenuCases extends IndividualGuiMenuCases {

    public LegendIndividualGuiMenuCases(String key, Session session) {
        super(key, session);
    }

    @Override
    public void onLoadPage(GuiPage page, Session session) {
        super.onLoadPage(page, session);
        LegendCountGuiItemFlag currentCount = (LegendCountGuiItemFlag) session.getMetadata("LegendCountGuiItemFlag");
        // On the first load no flag is stored yet, so the service's default count is used; later
        // loads carry over the previous flag's current choice.
        currentCount = new LegendCountGuiItemFlag(page,9,6, currentCount == null ? CaseService.getInstance().getDefaultLegendCasesCount() : currentCount.getCurrent());
        session.setMetadata("LegendCountGuiItemFlag",currentCount);
        page.addItem(currentCount);
    }

    @Override
    protected GuiItem createGuiItemCase(GuiPage page, int x, int y, CasePlayer.CaseItem item) {
        return new LegendCountGuiItemCase(page, x, y, item, this);
    }

    public LegendCasesCount getCasesCount() {
        // The simple class name is "LegendCountGuiItemFlag", the same key onLoadPage writes, so
        // this reads the flag's current count.
        return getSession().getMetadata(LegendCountGuiItemFlag.class.getSimpleName(), LegendCountGuiItemFlag.class).getCurrent();
    }

}

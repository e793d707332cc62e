/*
 * A chest selector that switches between the configured legend case counts, with a translated
 * prompt as its title and the given count chosen at the start.
 */
package net.drasavel.bukkit.service.gamesystems.cases.gui;

import net.drasavel.bukkit.service.gamesystems.cases.CaseService;
import net.drasavel.bukkit.service.gamesystems.gui.GuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemFlag;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

public class LegendCountGuiItemFlag extends GuiItemFlag<LegendCasesCount> {

    public LegendCountGuiItemFlag(final GuiMenu guiMenu, final int x, final int y, final LegendCasesCount defaultCount) {
        super(guiMenu, x, y, MaterialUtils.getMaterial("CHEST"));
        setValues(Message.getTranslation("выбор_числа_открываемых_кейсов", getSession().getLang()), defaultCount, CaseService.getInstance().getLegendCasesCounts());
    }

    @Override
    public void updateStage() {
        // Stack size shows the chosen count, so choosing 10 shows a stack of 10.
        setAmount(getCurrent().getCount());
    }

}

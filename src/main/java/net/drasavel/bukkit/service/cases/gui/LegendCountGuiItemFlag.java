/*
 * A flag item that cycles through the service's legend case counts, starting from the given
 * default. Its stack size shows the count selected.
 */
package net.drasavel.bukkit.service.cases.gui;

import net.drasavel.bukkit.service.cases.CaseService;
import net.drasavel.bukkit.service.gui.GuiMenu;
import net.drasavel.bukkit.service.gui.defaultitems.GuiItemFlag;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.Message;

public class LegendCountGuiItemFlag extends GuiItemFlag<LegendCasesCount> {

    public LegendCountGuiItemFlag(GuiMenu guiMenu, int x, int y, LegendCasesCount defaultCount) {
        super(guiMenu, x, y, MaterialUtils.getMaterial("CHEST"));
        setValues(Message.getTranslation("выбор_числа_открываемых_кейсов",getSession().getLang()), defaultCount, CaseService.getInstance().getLegendCasesCounts());
    }

    @Override
    public void updateStage() {
        // Keeps the chest stack size equal to the selected count after each change, so choosing 10
        // shows a stack of 10.
        this.setAmount(getCurrent().getCount());
    }

}

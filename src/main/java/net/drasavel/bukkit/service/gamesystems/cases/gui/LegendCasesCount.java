package net.drasavel.bukkit.service.gamesystems.cases.gui;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemFlag;

/**
 * One choice of how many legend cases open at once. Two choices are equal when their counts are.
 */
public class LegendCasesCount implements GuiItemFlag.Flag {
    private final int count;

    public LegendCasesCount(int count) {
        this.count = count;
    }

    public int getCount() {
        return count;
    }

    @Override
    public boolean accept(Session session) {
        return true;
    }

    @Override
    public String toDisplay(Session session) {
        return String.valueOf(count);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof LegendCasesCount && ((LegendCasesCount) o).count == count;
    }

    @Override
    public int hashCode() {
        return count;
    }
}

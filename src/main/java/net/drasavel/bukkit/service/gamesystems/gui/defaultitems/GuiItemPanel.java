package net.drasavel.bukkit.service.gamesystems.gui.defaultitems;

import net.drasavel.bukkit.service.gamesystems.gui.GuiMenu;
import net.drasavel.bukkit.util.ItemStackUtils;

import org.bukkit.DyeColor;

/**
 * A glass pane filler with a blank name; color is the wool data of the dye, e.g. 15 for black.
 */
public class GuiItemPanel extends GuiItemText {

    public GuiItemPanel(GuiMenu guiMenu, int x, int y, int color) {
        super(guiMenu, x, y, ItemStackUtils.createColoredPane(DyeColor.getByWoolData((byte) color)));
    }
}

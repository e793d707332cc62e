/*
 * A clickable item that sends the session back to a GUI class by asking the DefaultNewGuiService
 * singleton to open it. The target is set at construction and can be replaced later with
 * setBackMenuGui.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem.defaultitems.individual;

import net.drasavel.bukkit.service.gamesystems.guisystem.GuiClickEvent;
import net.drasavel.bukkit.service.gamesystems.guisystem.IndividualGui;
import net.drasavel.bukkit.service.gamesystems.guisystem.defaultitems.Constants;
import net.drasavel.bukkit.service.gamesystems.guisystem.item.IndividualGuiItem;
import net.drasavel.bukkit.service.gamesystems.guisystem.service.DefaultNewGuiService;

public class GuiItemBack extends IndividualGuiItem {

    private Class<?> backMenuGui;

    public GuiItemBack(IndividualGui gui, Class<?> openGui) {
        // The default slot is column 1 of the bottom row, since y is taken from the GUI's height.
        this(gui, 1, gui.getHeight(), openGui);
    }

    public GuiItemBack(IndividualGui gui, int x, int y, Class<?> openGui) {
        super(gui, x, y, Constants.GuiItemBack.MATERIAL, Constants.GuiItemBack.TITLE_KEY);

        this.backMenuGui = openGui;
    }

    public void setBackMenuGui(Class<?> backMenuGui) {
        this.backMenuGui = backMenuGui;
    }

    @Override
    public void click(GuiClickEvent event) {
        // With a null target the click does nothing and the current GUI stays open.
        if (this.backMenuGui != null)
            DefaultNewGuiService.getInstance().openGui(event.getSession(), backMenuGui);
    }
}

/*
 * Places a text item at column 5 on the row equal to the GUI's height, with clicks cancelled by
 * SingletonGuiItemText.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem.defaultitems.singleton;

import net.drasavel.bukkit.service.gamesystems.guisystem.SingletonGui;
import net.drasavel.bukkit.service.gamesystems.guisystem.defaultitems.Constants;

public class SingletonGuiItemHelp extends SingletonGuiItemText {

    public SingletonGuiItemHelp(SingletonGui gui) {
        // The text key is the GUI's key plus ".help", so a GUI keyed "shop" reads "shop.help".
        this(gui.getKey() + ".help", gui);
    }

    public SingletonGuiItemHelp(SingletonGui gui, String... replaced) {
        this(gui.getKey() + ".help", gui, replaced);
    }

    public SingletonGuiItemHelp(String textKey, SingletonGui gui, String... replace) {
        super(gui, 5, gui.getHeight(), Constants.GuiItemHelp.MATERIAL, textKey, replace);
    }
}

/*
 * A help item placed at column 5 of the bottom row with the help material. Its text key defaults
 * to the GUI's own key plus the help suffix, and any extra strings are passed on as replacements.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem.defaultitems.individual;

import net.drasavel.bukkit.service.gamesystems.guisystem.IndividualGui;
import net.drasavel.bukkit.service.gamesystems.guisystem.defaultitems.Constants;

public class IndividualGuiItemHelp extends IndividualGuiItemText {

    public IndividualGuiItemHelp(IndividualGui gui) {
        this(gui.getKey() + Constants.GuiItemHelp.TITLE_KEY_SUFFIX, gui);
    }

    public IndividualGuiItemHelp(IndividualGui gui, String... replaced) {
        this(gui.getKey() + Constants.GuiItemHelp.TITLE_KEY_SUFFIX, gui, replaced);
    }

    /**
     * An explicit textKey replaces the key derived from the GUI.
     */
    public IndividualGuiItemHelp(String textKey, IndividualGui gui, String... replace) {
        super(gui, 5, gui.getHeight(), Constants.GuiItemHelp.MATERIAL, textKey, replace);
    }
}

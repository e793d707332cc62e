package net.drasavel.bukkit.service.gamesystems.gui.defaultitems;

import java.util.Arrays;

import net.drasavel.bukkit.service.gamesystems.gui.GuiMenu;
import net.drasavel.bukkit.service.gamesystems.guisystem.defaultitems.Constants;

/**
 * A book with a help text. keyAndReplaced is the translation key followed by (placeholder, value)
 * pairs; with none given the key is the menu's key plus ".help".
 */
public class GuiItemHelp extends GuiItemText {

    /**
     * Column 5 of the last row.
     */
    public GuiItemHelp(GuiMenu guiMenu, String... keyAndReplaced) {
        this(guiMenu, 5, guiMenu.getHeight(), keyAndReplaced);
    }

    public GuiItemHelp(GuiMenu guiMenu, int x, int y, String... keyAndReplaced) {
        super(guiMenu, x, y, Constants.GuiItemHelp.MATERIAL,
                keyAndReplaced.length == 0 ? guiMenu.getKey() + Constants.GuiItemHelp.TITLE_KEY_SUFFIX : keyAndReplaced[0],
                keyAndReplaced.length == 0 ? new String[0] : Arrays.copyOfRange(keyAndReplaced, 1, keyAndReplaced.length));
    }
}

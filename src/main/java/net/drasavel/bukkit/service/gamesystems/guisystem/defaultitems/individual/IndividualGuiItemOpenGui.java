/*
 * An item that opens another GUI on click through DefaultNewGuiService, naming the target by a
 * string key. That key is either the lower-cased simple name of a target class or a string given
 * directly. Depending on the constructor, the label comes from a translation key or from literal
 * text.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem.defaultitems.individual;

import net.drasavel.bukkit.service.gamesystems.guisystem.GuiClickEvent;
import net.drasavel.bukkit.service.gamesystems.guisystem.IndividualGui;
import net.drasavel.bukkit.service.gamesystems.guisystem.item.IndividualGuiItem;
import net.drasavel.bukkit.service.gamesystems.guisystem.service.DefaultNewGuiService;

import org.bukkit.Material;

public class IndividualGuiItemOpenGui extends IndividualGuiItem {

    private final String openedGui;

    public IndividualGuiItemOpenGui(IndividualGui gui, int x, int y, Material material,
                                    Class<?> individualGui) {
        super(gui, x, y, material);
        // The lower-cased simple name is used twice: a target class named ShopGui gives "shopgui"
        // both as the label's text key and as the key that is opened.
        setTextByKey(individualGui.getSimpleName().toLowerCase());
        this.openedGui = individualGui.getSimpleName().toLowerCase();
    }

    public IndividualGuiItemOpenGui(IndividualGui gui, int x, int y, Material material, Class<?> individualGui,
                                    String key, String... replace) {
        super(gui, x, y, material);
        // The label comes from the supplied key and replacements, while the opened GUI is still
        // derived from the class name.
        setTextByKey(key, replace);
        this.openedGui = individualGui.getSimpleName().toLowerCase();
    }

    public IndividualGuiItemOpenGui(IndividualGui gui, int x, int y, Material material, String text,
                                    String openingKey) {
         super(gui, x, y, material);
        // Uses literal text and a raw opening key, with no class name involved.
        setText(text);
        this.openedGui = openingKey;
    }

    @Override
    public void click(GuiClickEvent event) {
        DefaultNewGuiService.getInstance().openGui(event.getSession(), openedGui);
    }
}

/*
 * Defines a shared-GUI button that opens another GUI, named by key, for the clicking session via
 * DefaultNewGuiService. The constructors differ in how the target and label are given: a class
 * (its lowercase simple name is used as the key), or a key string with either raw text or a
 * translation key plus replacements.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem.defaultitems.singleton;

import net.drasavel.bukkit.service.gamesystems.guisystem.GuiClickEvent;
import net.drasavel.bukkit.service.gamesystems.guisystem.SingletonGui;
import net.drasavel.bukkit.service.gamesystems.guisystem.item.SingletonGuiItem;
import net.drasavel.bukkit.service.gamesystems.guisystem.service.DefaultNewGuiService;

import org.bukkit.Material;

public class SingletonGuiItemOpenGui extends SingletonGuiItem {

    private final String openedGui;

    public SingletonGuiItemOpenGui(SingletonGui gui, int x, int y, Material material,
                                   Class<?> openedGui) {
        super(gui, x, y, material);
        this.openedGui = openedGui.getSimpleName().toLowerCase();
    }

    /**
     * Same target as above, with the text from a translation key.
     */
    public SingletonGuiItemOpenGui(SingletonGui gui, int x, int y, Material material,
                                   Class<?> openedGui, String keyText) {
        super(gui, x, y, material);
        setTextByKey(keyText);
        this.openedGui = openedGui.getSimpleName().toLowerCase();
    }


    /**
     * Takes the text before keyGui, while the next constructor takes keyGui before the material;
     * that ordering alone separates these two String-heavy signatures.
     */
    public SingletonGuiItemOpenGui(SingletonGui gui, int x, int y, Material material,
                                   String text, String keyGui) {
        super(gui, x, y, material);
        setText(text);
        this.openedGui = keyGui;
    }

    public SingletonGuiItemOpenGui(SingletonGui gui, int x, int y, String keyGui, Material material,
                                   String keyText, String... replaced) {
        super(gui, x, y, material);
        setTextByKey(keyText, replaced);
        this.openedGui = keyGui;
    }

    @Override
    public void click(GuiClickEvent event) {
        // Only the stored key string is passed on; lookup of the target happens inside openGui.
        DefaultNewGuiService.getInstance().openGui(event.getSession(), openedGui);
    }
}

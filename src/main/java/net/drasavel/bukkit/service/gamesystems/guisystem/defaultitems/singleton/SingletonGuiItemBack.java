/*
 * Defines a back button for a shared GUI that, when clicked, opens another GUI by its key through
 * DefaultNewGuiService. Constructors accept either that key or a class whose lowercase simple name
 * becomes the key. Without an explicit position they place the button at column 1 on the row given
 * by the GUI's height.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem.defaultitems.singleton;

import net.drasavel.bukkit.service.gamesystems.guisystem.GuiClickEvent;
import net.drasavel.bukkit.service.gamesystems.guisystem.SingletonGui;
import net.drasavel.bukkit.service.gamesystems.guisystem.defaultitems.Constants;
import net.drasavel.bukkit.service.gamesystems.guisystem.item.SingletonGuiItem;
import net.drasavel.bukkit.service.gamesystems.guisystem.service.DefaultNewGuiService;

public class SingletonGuiItemBack extends SingletonGuiItem {

    private String keyBackMenu;

    public SingletonGuiItemBack(SingletonGui guiMenu, Class<?> clazz) {
        // For example, a class named MainMenu yields the key "mainmenu".
        this(guiMenu, clazz.getSimpleName().toLowerCase());
    }

    public SingletonGuiItemBack(SingletonGui guiMenu, String keyBackMenu) {
        this(guiMenu, 1, guiMenu.getHeight(), keyBackMenu);
        this.keyBackMenu = keyBackMenu;
    }

    public SingletonGuiItemBack(SingletonGui guiMenu, int x, int y, Class<?> clazz) {
        this(guiMenu, x, y, clazz.getSimpleName().toLowerCase());
    }

    public SingletonGuiItemBack(SingletonGui guiMenu, int x, int y, String keyBackMenu) {
        super(guiMenu, x, y, Constants.GuiItemBack.MATERIAL, "gui.item.back");
        this.keyBackMenu = keyBackMenu;
    }

    public void setKeyBackMenu(String keyBackMenu) {
        this.keyBackMenu = keyBackMenu;
    }

    @Override
    public void click(GuiClickEvent event) {
        // A null key, set through setKeyBackMenu, leaves the button inert; the click is cancelled
        // either way.
        if (keyBackMenu != null) DefaultNewGuiService.getInstance().openGui(event.getSession(), keyBackMenu);
        event.getInventoryClickEvent().setCancelled(true);
    }

}

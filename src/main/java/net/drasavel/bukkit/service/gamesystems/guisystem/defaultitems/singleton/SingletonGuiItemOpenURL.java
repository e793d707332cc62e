/*
 * Defines a shared-GUI item that, when clicked, passes its URL to the confirm service of
 * DefaultGuiService together with a callback that reopens the GUI the click came from. Label,
 * material and position come from the SingletonGuiItemText constructors.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem.defaultitems.singleton;

import net.drasavel.bukkit.service.gamesystems.gui.DefaultGuiService;
import net.drasavel.bukkit.service.gamesystems.guisystem.GuiClickEvent;
import net.drasavel.bukkit.service.gamesystems.guisystem.SingletonGui;
import net.drasavel.bukkit.service.gamesystems.guisystem.defaultitems.Constants;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class SingletonGuiItemOpenURL extends SingletonGuiItemText {

    private final String url;

    public SingletonGuiItemOpenURL(SingletonGui gui, int x, int y, Material material, String url, String key, String... replaced) {
        super(gui, x, y, material, key, replaced);
        this.url = url;
    }

    public SingletonGuiItemOpenURL(SingletonGui gui, int x, int y, ItemStack itemStack, String url, String key, String... replaced) {
        super(gui, x, y, itemStack, key, replaced);
        this.url = url;
    }

    /**
     * Passes no text key or replacements.
     */
    public SingletonGuiItemOpenURL(SingletonGui gui, int x, int y, Material material, String url) {
        super(gui, x, y, material);
        this.url = url;
    }

    public SingletonGuiItemOpenURL(SingletonGui gui, String url, String key, String... replaced) {
        // Defaults to column 5 on the row equal to the GUI's height, the same spot
        // SingletonGuiItemHelp uses.
        super(gui, 5, gui.getHeight(), Constants.GuiItemOpenURL.MATERIAL, key, replaced);
        this.url = url;
    }

    @Override
    public void click(GuiClickEvent event) {
        // The callback's cast assumes the event's GUI is a SingletonGui; the reopen runs only when
        // the confirm service calls the callback.
        DefaultGuiService.getInstance().getConfirmService().openURL(
                event.getSession(),
                url,
                () -> ((SingletonGui) event.getGui()).open(event.getSession())
        );
    }

}

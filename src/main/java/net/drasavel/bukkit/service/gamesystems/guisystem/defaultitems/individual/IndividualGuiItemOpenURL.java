/*
 * An item that, on click, hands a URL to the confirm service of the DefaultGuiService singleton.
 * With it goes a callback that reopens the GUI the click came from. The constructors differ only
 * in how the label and appearance are built.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem.defaultitems.individual;

import net.drasavel.bukkit.service.gamesystems.gui.DefaultGuiService;
import net.drasavel.bukkit.service.gamesystems.guisystem.GuiClickEvent;
import net.drasavel.bukkit.service.gamesystems.guisystem.IndividualGui;
import net.drasavel.bukkit.service.gamesystems.guisystem.defaultitems.Constants;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class IndividualGuiItemOpenURL extends IndividualGuiItemText {

    private final String url;

    public IndividualGuiItemOpenURL(IndividualGui gui, int x, int y, Material material, String url, String key, String... replaced) {
        super(gui, x, y, material, key, replaced);
        this.url = url;
    }

    public IndividualGuiItemOpenURL(IndividualGui gui, int x, int y, ItemStack itemStack, String url, String key, String... replaced) {
        super(gui, x, y, itemStack, key, replaced);
        this.url = url;
    }

    public IndividualGuiItemOpenURL(IndividualGui gui, int x, int y, Material material, String url) {
        // This constructor passes no text key to the superclass.
        super(gui, x, y, material);
        this.url = url;
    }

    public IndividualGuiItemOpenURL(IndividualGui gui, String url, String key, String... replaced) {
        // Column 5 of the bottom row is also the help item's default slot, so with default
        // positions the two would land in the same slot.
        super(gui, 5, gui.getHeight(), Constants.GuiItemOpenURL.MATERIAL, key, replaced);
        this.url = url;
    }

    @Override
    public void click(GuiClickEvent event) {
        // The callback casts the event's GUI to IndividualGui, so this item has to sit in an
        // individual GUI. The confirm service decides when the callback runs.
        DefaultGuiService.getInstance().getConfirmService().openURL(event.getSession(), url,
                () -> ((IndividualGui) event.getGui()).open());
    }
}

/*
 * A hotbar item whose click opens a menu from the shared GuiService under a string key, then
 * cancels the event. The key is either passed in directly or derived from a menu class. On click
 * it first looks for the player's own menu under that key, and if there is none it opens the key's
 * paged menu instead.
 */
package net.drasavel.bukkit.service.player.hotitem.defaulthotitems;

import net.drasavel.bukkit.service.gamesystems.gui.DefaultGuiService;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.player.hotitem.HotBar;
import net.drasavel.bukkit.service.player.hotitem.HotItem;
import net.drasavel.bukkit.service.utils.myevents.SessionInteractMyEvent;
import net.drasavel.bukkit.util.ItemData;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class HotItemOpenGui extends HotItem {
    /**
     * The class-based constructors set this to the lowercased simple class name, so a class named
     * ShopMenu gives "shopmenu", and that must match the key the menu was registered under.
     */
    private final String keyGui;
    /**
     * Fetched once when the class loads and shared by every instance.
     */
    private static final GuiService guiService = DefaultGuiService.getInstance();

    public HotItemOpenGui(HotBar hotBar, ItemData itemData, String customName, int slot, Class<? extends IndividualGuiMenu> clazz) {
        super(hotBar, itemData.toItemStack(), customName, slot);
        this.keyGui = clazz.getSimpleName().toLowerCase();
    }

    public HotItemOpenGui(HotBar hotBar, ItemStack material, String customName, int slot, Class<? extends IndividualGuiMenu> clazz) {
        super(hotBar, material, customName, slot);
        this.keyGui = clazz.getSimpleName().toLowerCase();
    }

    public HotItemOpenGui(HotBar hotBar, ItemStack material, String customName, int slot, String keyGui) {
        super(hotBar, material, customName, slot);
        this.keyGui = keyGui;
    }

    public HotItemOpenGui(HotBar hotBar, Material material, String customName, int slot, String keyGui) {
        super(hotBar, new ItemStack(material), customName, slot);
        this.keyGui = keyGui;
    }

    public String getKeyGui() {
        return this.keyGui;
    }

    @Override
    public void click(SessionInteractMyEvent event) {
        // The cast assumes the service holds an IndividualGuiMenu under this key; any other type
        // throws ClassCastException. Without one, the paged menu of the key opens (e.g.
        // "model_model"). The click is cancelled either way.
        IndividualGuiMenu menu = (IndividualGuiMenu) guiService.getGuiPlayer(getSession(), this.keyGui);
        if (menu != null) {
            menu.openOwner();
        } else {
            guiService.openGuiPages(getSession(), this.keyGui);
        }

        event.setCancelled(true);
    }
}

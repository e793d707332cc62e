/*
 * A hotbar item whose click passes a string key to the shared DefaultNewGuiService to open that
 * menu for the session, then cancels the event. Unlike HotItemOpenGui, it does not look for an
 * existing per-player menu and has no fallback.
 */
package net.drasavel.bukkit.service.player.hotitem.defaulthotitems;

import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gamesystems.guisystem.service.DefaultNewGuiService;
import net.drasavel.bukkit.service.player.hotitem.HotBar;
import net.drasavel.bukkit.service.player.hotitem.HotItem;
import net.drasavel.bukkit.service.utils.myevents.SessionInteractMyEvent;
import net.drasavel.bukkit.util.ItemData;

import org.bukkit.Material;
import org.bukkit.inventory.ItemStack;

public class HotItemOpenGuiMenu extends HotItem {
    /**
     * The class-based constructors derive this as the lowercased simple class name, so ShopMenu
     * becomes "shopmenu", even though the menu is opened by the new GUI service.
     */
    private final String keyGui;
    /**
     * Fetched once at class load and shared by every instance.
     */
    private static final DefaultNewGuiService guiService = DefaultNewGuiService.getInstance();

    public HotItemOpenGuiMenu(HotBar hotBar, ItemData itemData, String customName, int slot, Class<? extends IndividualGuiMenu> clazz) {
        super(hotBar, itemData.toItemStack(), customName, slot);
        this.keyGui = clazz.getSimpleName().toLowerCase();
    }

    public HotItemOpenGuiMenu(HotBar hotBar, ItemStack material, String customName, int slot, Class<? extends IndividualGuiMenu> clazz) {
        super(hotBar, material, customName, slot);
        this.keyGui = clazz.getSimpleName().toLowerCase();
    }

    public HotItemOpenGuiMenu(HotBar hotBar, ItemStack material, String customName, int slot, String keyGui) {
        super(hotBar, material, customName, slot);
        this.keyGui = keyGui;
    }

    public HotItemOpenGuiMenu(HotBar hotBar, Material material, String customName, int slot, String keyGui) {
        super(hotBar, new ItemStack(material), customName, slot);
        this.keyGui = keyGui;
    }

    public String getKeyGui() {
        return this.keyGui;
    }

    @Override
    public void click(SessionInteractMyEvent event) {
        guiService.openGui(getSession(), this.keyGui);
        event.setCancelled(true);
    }
}

/*
 * A button that hands its link to ConfirmService's confirmation flow for whoever clicks it. Each
 * constructor passes the item and text on to GuiItemText and only stores the url, so text and
 * placement follow GuiItemText's rules.
 */
package net.drasavel.bukkit.service.gamesystems.gui.defaultitems;

import net.drasavel.bukkit.service.gamesystems.gui.DefaultGuiService;
import net.drasavel.bukkit.service.gamesystems.gui.GuiMenu;
import net.drasavel.bukkit.service.gamesystems.guisystem.defaultitems.Constants;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * Offers the link through the confirmation of ConfirmService; declining opens this menu again.
 */
public class GuiItemOpenURL extends GuiItemText {

    /**
     * Passed unchanged to ConfirmService, which shows it in the question and in the chat line.
     */
    private final String url;

    /**
     * Column 5 of the last row.
     */
    public GuiItemOpenURL(GuiMenu guiMenu, String url, String key, String... replaced) {
        // Uses the default material from Constants; the key and the replacements become the
        // translated text.
        this(guiMenu, 5, guiMenu.getHeight(), Constants.GuiItemOpenURL.MATERIAL, url, key, replaced);
    }

    /**
     * No text: the item keeps its own name until one is set.
     */
    public GuiItemOpenURL(GuiMenu guiMenu, int x, int y, Material material, String url) {
        super(guiMenu, x, y, material);
        this.url = url;
    }

    public GuiItemOpenURL(GuiMenu guiMenu, int x, int y, Material material, String url, String key, String... replaced) {
        super(guiMenu, x, y, material, key, replaced);
        this.url = url;
    }

    public GuiItemOpenURL(GuiMenu guiMenu, int x, int y, ItemStack item, String url, String key, String... replaced) {
        super(guiMenu, x, y, item, key, replaced);
        this.url = url;
    }

    @Override
    public void click(InventoryClickEvent event) {
        // The callback calls getGuiMenu() and getSession() only when it runs, after the player has
        // answered, not at click time.
        DefaultGuiService.getInstance().getConfirmService().openURL(getSession(), url, () -> getGuiMenu().open(getSession()));
    }
}

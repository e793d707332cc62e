package net.drasavel.bukkit.service.gamesystems.gui.defaultitems;

import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.GuiMenu;
import net.drasavel.core.api.Message;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * An on/off switch. It shows its text and the state below it; a click flips the state and hands
 * the new state to onEnable. Until setEnable has run, clicks do nothing.
 */
public abstract class GuiItemSwitch extends GuiItem {

    static final String ENABLED_KEY = "гуи_включено";
    static final String DISABLED_KEY = "гуи_выключено";

    private Boolean enable;
    private String text;

    public GuiItemSwitch(GuiMenu guiMenu, int x, int y, Material material) {
        super(guiMenu, x, y, material);
    }

    public GuiItemSwitch(GuiMenu guiMenu, int x, int y, ItemStack item) {
        super(guiMenu, x, y, item);
    }

    /**
     * Shows the state without calling onEnable.
     */
    public void setEnable(boolean enable, String text) {
        this.enable = enable;
        this.text = text;
        setText(text + "\n\n" + Message.getTranslation(enable ? ENABLED_KEY : DISABLED_KEY, getSession().getLang()));
    }

    public abstract void onEnable(boolean enable);

    @Override
    public void click(InventoryClickEvent event) {
        if (enable == null) return;
        setEnable(!enable, text);
        onEnable(enable);
    }
}

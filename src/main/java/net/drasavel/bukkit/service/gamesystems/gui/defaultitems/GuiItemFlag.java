/*
 * Keeps a current value and a list of Flag values. setValues stores them and rebuilds the lore.
 * click walks the list as a ring from the current position and stops at the first value the
 * session accepts; it then rebuilds the lore and calls the subclass's updateStage. Value is a
 * ready-made two-state flag whose labels reuse GuiItemSwitch's translation keys.
 */
package net.drasavel.bukkit.service.gamesystems.gui.defaultitems;

import java.util.Collections;
import java.util.List;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiItem;
import net.drasavel.bukkit.service.gamesystems.gui.GuiMenu;
import net.drasavel.core.api.Message;

import org.bukkit.Material;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.inventory.ItemStack;

/**
 * A choice among values: it shows the description and every value, the current one marked; a
 * click moves to the next value the owner may take and calls updateStage. Until setValues has
 * run, clicks do nothing.
 */
public abstract class GuiItemFlag<T extends GuiItemFlag.Flag> extends GuiItem {

    private String description;
    private T current;
    /**
     * Empty until setValues runs, so click's loop has nothing to visit.
     */
    private List<T> values = Collections.emptyList();

    public GuiItemFlag(GuiMenu guiMenu, int x, int y, Material material) {
        super(guiMenu, x, y, material);
    }

    public GuiItemFlag(GuiMenu guiMenu, int x, int y, ItemStack item) {
        super(guiMenu, x, y, item);
    }

    public GuiItemFlag(GuiMenu guiMenu, int x, int y, Material material, short data, int amount) {
        super(guiMenu, x, y, material, data, amount);
    }

    /**
     * Shows the values without calling updateStage.
     */
    public void setValues(String description, T current, List<T> values) {
        this.description = description;
        this.current = current;
        this.values = values;
        updateText();
    }

    public T getCurrent() {
        return current;
    }

    /**
     * Called after a click changed the current value.
     */
    public abstract void updateStage();

    @Override
    public void click(InventoryClickEvent event) {
        Session session = getSession();
        // A current value missing from the list gives -1, so the scan starts at the first value.
        int index = values.indexOf(current);
        // Example: with values A, B, C, current A and B not accepted, i = 1 checks B and i = 2
        // takes C. If C is rejected too, i = 3 comes back to A and nothing changes.
        for (int i = 1; i <= values.size(); i++) {
            T next = values.get((index + i) % values.size());
            if (next.equals(current)) return;
            if (next.accept(session)) {
                current = next;
                updateText();
                updateStage();
                return;
            }
        }
    }

    private void updateText() {
        Session session = getSession();
        StringBuilder text = new StringBuilder(description).append('\n');
        for (T value : values) {
            // The current value gets the arrow. Every other value is still listed, grey if the
            // session may choose it and dark grey if not.
            text.append('\n').append(value.equals(current) ? "§a➤ " : value.accept(session) ? "§7" : "§8")
                    .append(value.toDisplay(session));
        }
        setText(text.toString());
    }

    public interface Flag {
        /**
         * Whether the session may choose this value.
         */
        boolean accept(Session session);

        String toDisplay(Session session);
    }

    public enum Value implements Flag {
        ENABLE,
        DISABLE;

        @Override
        public boolean accept(Session session) {
            return true;
        }

        @Override
        public String toDisplay(Session session) {
            return Message.getTranslation(this == ENABLE ? GuiItemSwitch.ENABLED_KEY : GuiItemSwitch.DISABLED_KEY, session.getLang());
        }
    }
}

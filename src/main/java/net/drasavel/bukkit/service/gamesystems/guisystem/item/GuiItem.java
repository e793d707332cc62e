/*
 * Binds one icon ItemStack to the inventory of a GuiInventory and keeps it at the slot held by its
 * GuiElement. Setting text rebuilds the icon through ItemStackUtils and then calls show, which
 * places the item and picks the first empty slot when none is set. Amount, type and enchantment
 * changes only rewrite a slot that already holds an item. Several GuiItem objects can share one
 * GuiElement, so a slot picked by one is reused by the rest.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem.item;

import net.drasavel.bukkit.service.gamesystems.guisystem.GuiInventory;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.core.api.Message;

import org.bukkit.Material;
import org.bukkit.enchantments.Enchantment;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.jetbrains.annotations.NotNull;

public class GuiItem {
    @NotNull
    protected final GuiInventory gui;
    @NotNull
    protected GuiElement guiElement;
    @NotNull
    protected ItemStack icon;
    private boolean enchantEffect = false;
    private String text;

    /**
     * If the element has a title key, the title is translated into the GUI's language and setText
     * places the item at once. Without a key the item stays off the inventory until show is
     * called.
     */
    public GuiItem(@NotNull GuiInventory gui, @NotNull GuiElement guiElement, @NotNull ItemStack icon) {
        this.gui = gui;
        this.guiElement = guiElement;
        this.icon = icon;
        if (guiElement.titleKey != null){
            setText(Message.getTranslation(guiElement.titleKey,gui.getLang(),guiElement.replaced));
        }
    }

    /**
     * The given text is used as is, and setting it places the item in the inventory.
     */
    public GuiItem(@NotNull GuiInventory gui, @NotNull GuiElement guiElement, @NotNull String text, @NotNull ItemStack icon) {
        this.gui = gui;
        this.guiElement = guiElement;
        this.icon = icon;
        setText(text);
    }

    public void show() {
        // Without a fixed slot the item goes to the first free one
        if (guiElement.pos == null || guiElement.pos == -1) guiElement.pos = gui.getInventory().firstEmpty();
        // firstEmpty returns -1 when the inventory has no free slot, so a full inventory ends
        // here.
        if (guiElement.pos == -1) {
            throw new IndexOutOfBoundsException("Инвентарь полон, невозможно добавить предмет: " + this);
        }
        gui.getInventory().setItem(guiElement.pos, icon);
    }

    /**
     * Throws if the item never got a slot. A set slot is cleared whatever it currently holds.
     */
    public void hide() {
        if (guiElement.pos != null && guiElement.pos != -1) {
            gui.getInventory().clear(guiElement.pos);
        }else {
            throw new IndexOutOfBoundsException("Попытка удалить предмет из инвентаря, который не был установлен: " + this);
        }
    }

    public GuiItem setText(String text) {
        this.text = text;
        this.icon = ItemStackUtils.setText(icon,text);
        show();
        return this;
    }

    public void setAmount(int amount) {
        icon.setAmount(amount);
        refreshShown();
    }

    private void refreshShown() {
        // Only rewrites an occupied slot, so a hidden item does not come back when its amount,
        // type or enchantment changes.
        if (guiElement.pos != null && guiElement.pos != -1 && gui.getInventory().getItem(guiElement.pos) != null) {
            gui.getInventory().setItem(guiElement.pos, icon);
        }
    }

    public void setEnchantEffect(boolean isEnchanted) {
        this.enchantEffect = isEnchanted;
        ItemMeta meta = icon.getItemMeta();
        if (meta != null) {
            if (enchantEffect) {
                // Adds one enchantment at level 1 with level limits ignored, so the icon shows the
                // enchantment glint.
                meta.addEnchant(Enchantment.ARROW_DAMAGE, 1, true);
            } else {
                // Removes every enchantment on the meta, not only the one added above.
                meta.getEnchants().keySet().forEach(meta::removeEnchant);
            }
            icon.setItemMeta(meta);
            refreshShown();
        }
    }

    public void setType(Material material) {
        this.icon.setType(material);
        refreshShown();
    }

    @Override
    public String toString() {
        return "GuiItem{, item=" + icon + ", guiElement=" + guiElement + '}';
    }

    public void getX() {
        getGuiElement().getX();
    }

    public void getY() {
        getGuiElement().getY();
    }

    /**
     * Unboxes the element's slot, so this throws NullPointerException before a slot has been
     * assigned.
     */
    public int getPos() {
        return getGuiElement().getPos();
    }


    @NotNull
    public GuiInventory getGui() {
        return gui;
    }

    @NotNull
    public GuiElement getGuiElement() {
        return guiElement;
    }

    @NotNull
    public ItemStack getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }
}

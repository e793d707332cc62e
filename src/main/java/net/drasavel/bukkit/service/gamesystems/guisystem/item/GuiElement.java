/*
 * Abstract base for GUI elements. It holds an inventory slot, a translation key for the title and
 * that key's substitution arguments, and declares the display operations that subclasses forward
 * to one or more GuiItem instances. X and y are worked out from the slot through GuiUtils on each
 * call rather than stored.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem.item;

import net.drasavel.bukkit.service.gamesystems.gui.GuiUtils;
import net.drasavel.bukkit.service.gamesystems.guisystem.GuiClickEvent;

import org.bukkit.Material;
import org.jetbrains.annotations.NotNull;
import org.springframework.lang.Nullable;

public abstract class GuiElement {
    @Nullable
    protected Integer pos;
    protected String titleKey;
    /**
     * Arguments substituted into the translation of titleKey. They stay null when the
     * position-only or title-only constructor is used.
     */
    protected String[] replaced;

    protected GuiElement(String titleKey) {
        this.titleKey = titleKey;
    }

    /**
     * Leaves titleKey null, so the GuiItem constructor that takes no text sets no text and does
     * not place the icon.
     */
    protected GuiElement(int pos){
        this.pos = pos;
    }

    protected GuiElement(@NotNull Integer pos, String titleKey, String... replaced){
        this.pos = pos;
        this.titleKey = titleKey;
        this.replaced = replaced;
    }


    public abstract void setTextByKey(String key, String... replaced);
    public abstract void setText(String text);
    public abstract void setEnchantEffect(boolean isEnchanted);
    public abstract void click(GuiClickEvent event);

    @Override
    public String toString() {
        return "GuiElement{pos=" + pos + ", titleKey='" + titleKey + "'}";
    }

    public abstract void setAmount(int amount);

    public abstract void setType(Material material);

    public int getX() {
        return GuiUtils.getXByPos(pos);
    }

    public int getY() {
        return GuiUtils.getYByPos(pos);
    }

    @Nullable
    public Integer getPos() {
        return pos;
    }

    public String getTitleKey() {
        return titleKey;
    }

    public void setTitleKey(String titleKey) {
        this.titleKey = titleKey;
    }

    public String[] getReplaced() {
        return replaced;
    }

    public void setReplaced(String[] replaced) {
        this.replaced = replaced;
    }
}

/*
 * One slot position that holds a separate item for each language.
 */
package net.drasavel.bukkit.service.gamesystems.gui;

import java.util.HashMap;

import net.drasavel.core.api.Lang;

public class GuiSlot {
    private final HashMap<Lang, GuiItem> itemList = new HashMap<>();
    private int pos;

    public GuiSlot(int pos) {
        this.pos = pos;
    }

    /**
     * A second item for the same language replaces the first.
     */
    public void addItem(GuiItem guiItem, Lang lang){
        itemList.put(lang, guiItem);
    }

    public HashMap<Lang, GuiItem> getItemList() {
        return itemList;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }
}

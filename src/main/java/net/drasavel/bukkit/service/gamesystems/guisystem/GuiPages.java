/*
 * Common base for paged menus: a key, a row count per page and an abstract setPageCount that
 * subclasses use to rebuild their pages.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem;

import org.jetbrains.annotations.NotNull;

public abstract class GuiPages {
    @NotNull
    protected String key;

    protected int size;

    protected GuiPages(@NotNull String key, int size) {
        this.key = key;
        this.size = size;
    }
    protected abstract void setPageCount(int pageCount);

    @NotNull
    public String getKey() {
        return key;
    }

    public int getSize() {
        return size;
    }
}

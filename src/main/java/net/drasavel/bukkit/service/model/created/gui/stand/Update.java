package net.drasavel.bukkit.service.model.created.gui.stand;

import net.drasavel.bukkit.service.model.Stand;

/**
 * Implemented by menus and items that redraw from a stand. load runs each time the edited stand is
 * set.
 */
public interface Update {
    /**
     * Обновляет данные используемого стенда, данный таск вызывается при установлении стенда
     * @param stand установленный стенд
     */
    void load(Stand stand);
}

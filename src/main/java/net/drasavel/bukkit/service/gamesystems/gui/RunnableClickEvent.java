/*
 * Callback that receives an inventory click; the addItem overloads forward clicks to it.
 */
package net.drasavel.bukkit.service.gamesystems.gui;

import org.bukkit.event.inventory.InventoryClickEvent;

public interface RunnableClickEvent {
    void click(InventoryClickEvent event);
}

/*
 * Lets a menu item say whether it shows a given collectible and redraw itself when that
 * collectible changes.
 */
package net.drasavel.bukkit.service.player.collectiables;

public interface CollectiableReloader {
    boolean isPut(Collectiable collectiable);

    void reload();
}

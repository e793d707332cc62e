/*
 * Shows one lobby effect as a menu item, handing the menu, slot and effect to the shared
 * collectiable item.
 */
package net.drasavel.bukkit.service.lobbyeffect;

import net.drasavel.bukkit.service.collectiables.GuiItemCollectiable;
import net.drasavel.bukkit.service.gui.GuiMenu;

class GuiItemEffect extends GuiItemCollectiable {

    GuiItemEffect(GuiMenu individualGuiMenu, int x, int y,
                  CollectiableEffect collectiable) {
        super(individualGuiMenu, x, y, collectiable);
    }
}

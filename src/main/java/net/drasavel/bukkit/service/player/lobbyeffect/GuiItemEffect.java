/*
 * Narrows the generic collectible menu item to lobby effects by accepting only CollectiableEffect,
 * leaving placement and click handling to GuiItemCollectiable.
 */
package net.drasavel.bukkit.service.player.lobbyeffect;

import net.drasavel.bukkit.service.gamesystems.gui.GuiMenu;
import net.drasavel.bukkit.service.player.collectiables.GuiItemCollectiable;

class GuiItemEffect extends GuiItemCollectiable {

    GuiItemEffect(GuiMenu individualGuiMenu, int x, int y, CollectiableEffect collectiable) {
        super(individualGuiMenu, x, y, collectiable);
    }

}

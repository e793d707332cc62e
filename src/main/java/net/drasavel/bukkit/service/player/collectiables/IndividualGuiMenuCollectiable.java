/*
 * Base class for the collectible menus: a menu built on it gets a help item, added right after the
 * parent constructor sets up its key, session, size and title.
 */
package net.drasavel.bukkit.service.player.collectiables;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.IndividualGuiMenu;
import net.drasavel.bukkit.service.gamesystems.gui.defaultitems.GuiItemHelp;

class IndividualGuiMenuCollectiable extends IndividualGuiMenu
{
    IndividualGuiMenuCollectiable(final String key, final Session session, final int size, final String title)
    {
        super(key, session, size, title);

        addItem(new GuiItemHelp(this, "что_такое_улучшения"));
    }
}

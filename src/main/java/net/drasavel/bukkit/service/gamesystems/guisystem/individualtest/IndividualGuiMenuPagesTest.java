/*
 * A paged per-player test menu that puts one reward item at column 2, row 2 of every page it
 * loads.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem.individualtest;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.guisystem.IndividualGui;
import net.drasavel.bukkit.service.gamesystems.guisystem.IndividualGuiPages;

public class IndividualGuiMenuPagesTest extends IndividualGuiPages {

    public IndividualGuiMenuPagesTest(String key, Session session) {
        super(key, session, 6, 1);
    }

    @Override
    public void onLoadPage(IndividualGui individualGui) {
        // Runs on each page load with that page's GUI. A new item is built each time because every
        // item is bound to the GUI it was constructed with.
        individualGui.addItem(new IndividualGuiItemReward(individualGui, 2, 2));
    }
}

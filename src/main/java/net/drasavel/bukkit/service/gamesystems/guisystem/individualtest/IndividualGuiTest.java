/*
 * A per-player test GUI, built with the value 3, that places one reward item at column 1, row 1
 * during construction.
 */
package net.drasavel.bukkit.service.gamesystems.guisystem.individualtest;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.guisystem.IndividualGui;

public class IndividualGuiTest extends IndividualGui {

    public IndividualGuiTest(String key, Session session){
        super(key, session,3);
        addItem(new IndividualGuiItemReward(this,1,1));
    }
}

/*
 * Counts sessions whose language equals EN, scanning every session on each call; RuPlayers does
 * the same for RU.
 */
package net.drasavel.bukkit.service.utils.jmx;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.core.api.Lang;

public class EnPlayers implements EnPlayersMBean {

    @Override
    public int getEnPlayers() {
        int result = 0;
        for (Session session : Session.getSessions()) {
            if (session.getLang().equals(Lang.EN)) {
                result++;
            }
        }
        return result;
    }
}

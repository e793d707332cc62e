/*
 * Counts sessions whose language equals RU, scanning every session on each call; EnPlayers does
 * the same for EN.
 */
package net.drasavel.bukkit.service.utils.jmx;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.core.api.Lang;

public class RuPlayers implements RuPlayersMBean {

    @Override
    public int getRuPlayers() {
        int result = 0;
        for (Session session : Session.getSessions()) {
            if (session.getLang().equals(Lang.RU)) {
                result++;
            }
        }
        return result;
    }
}

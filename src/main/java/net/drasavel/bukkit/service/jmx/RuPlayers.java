/*
 * Exposes over JMX how many sessions from Session.getSessions() have language Lang.RU, recounted
 * on each read.
 */
package net.drasavel.bukkit.service.jmx;

import net.drasavel.bukkit.api.Session;
import net.drasavel.core.api.Lang;

public class RuPlayers implements RuPlayersMBean {
    @Override
    public int getRuPlayers() {
        int result = 0;
        for (Session session : Session.getSessions()) {
            if(session.getLang().equals(Lang.RU)) {
                result++;
            }
        }
        return result;
    }
}

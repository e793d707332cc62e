/*
 * Exposes over JMX how many sessions from Session.getSessions() have language Lang.EN, recounted
 * on each read.
 */
package net.drasavel.bukkit.service.jmx;

import net.drasavel.bukkit.api.Session;
import net.drasavel.core.api.Lang;

public class EnPlayers implements EnPlayersMBean {
    @Override
    public int getEnPlayers() {
        int result = 0;
        for (Session session : Session.getSessions()) {
            if(session.getLang().equals(Lang.EN)) {
                result++;
            }
        }
        return result;
    }
}

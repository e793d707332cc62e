/*
 * A version-specific hook that attaches a Session to a Player and reads it back. SessionService
 * installs getInjectedSession as the global lookup.
 */
package net.drasavel.bukkit.service.session;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.api.VersionDependent;

import org.bukkit.entity.Player;

@VersionDependent
public interface SessionNMS {

    void injectSession(Player player, Session session);

    Session getInjectedSession(Player player);

}

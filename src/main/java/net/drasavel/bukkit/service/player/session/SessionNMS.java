/*
 * Version-dependent hook to attach a Session to a Player and read it back. SessionListener injects
 * the Session during login.
 */
package net.drasavel.bukkit.service.player.session;

import net.drasavel.bukkit.api.VersionDependent;
import net.drasavel.bukkit.api.player.Session;

import org.bukkit.entity.Player;

@VersionDependent
public interface SessionNMS {

    void injectSession(Player player, Session session);

    Session getInjectedSession(Player player);
}

/*
 * Per-player event record: the session it belongs to, the sessions it has clicked (also readable
 * as integer ids), and a save step.
 */
package net.drasavel.bukkit.service.events.clickevent.events;

import java.util.Set;

import net.drasavel.bukkit.api.player.Session;

public interface BaseClickSession {


	void addClickedSession(Session session);

	boolean hasClickedSession(Session session);

	Set<Integer> getClickedSessionIds();

	Session getSession();

	void save();
	
}

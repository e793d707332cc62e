/*
 * Per-session event state: the sessions this one has clicked, their integer ids, and saving.
 */
package net.drasavel.bukkit.service.clickevent.events;

import java.util.Set;

import net.drasavel.bukkit.api.Session;

public interface BaseClickSession {
    void addClickedSession(Session session);

    boolean hasClickedSession(Session session);

    Set<Integer> getClickedSessionIds();

    Session getSession();

    void save();
}

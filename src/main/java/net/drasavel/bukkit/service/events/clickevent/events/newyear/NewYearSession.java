/*
 * Keeps the set of player ids this player has clicked in the click event, loaded from and written
 * back to the `clickevent` table. The constructor reads the comma-separated `steals` column off
 * the main thread and fills the set inside Scheduler.run. Each add marks the session changed, so
 * save() writes the id list and its size with REPLACE INTO only after something was added.
 */
package net.drasavel.bukkit.service.events.clickevent.events.newyear;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.events.clickevent.events.BaseClickSession;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.SQL;

import org.jooq.Record;

class NewYearSession implements BaseClickSession {

    private final Session session;

    /**
     * A set, so clicking the same player twice stores and counts the id once.
     */
    private final Set<Integer> clickedPlayers = new HashSet<>();

    /**
     * Set by addClickedSession and checked by save().
     */
    private boolean save = false;

    /**
     * Загружает сессию из БД.
     */
    NewYearSession(Session session) {
        this.session = session;
        AsyncScheduler.run(() -> {
            Record record = SQL.getJooq().fetchOne("SELECT `steals` FROM `clickevent` WHERE `player_id`=?", session.getId());
            Scheduler.run(() -> {
                // With no row the string stays empty; splitting it yields one empty part, which
                // the isEmpty check skips. A stored "12,7" gives the ids 12 and 7.
                String steals = "";
                if (record != null) {
                    steals = record.get("steals", String.class);
                }
                for (String pl : steals.split(",")) {
                    if (!pl.isEmpty()) {
                        clickedPlayers.add(Integer.parseInt(pl));
                    }
                }
            });
        });
    }

    @Override
    public void addClickedSession(Session session) {
        clickedPlayers.add(session.getId());
        save = true; // Сохранять при следующем автоматическом сохранение.
    }


    @Override
    public boolean hasClickedSession(Session session) {
        return clickedPlayers.contains(session.getId());
    }

    @Override
    public Session getSession() {
        return session;
    }

    @Override
    public void save() {
        if (!save) return;
        // The string and count are built before the async task runs, so the write uses the set's
        // contents at the moment of the call. The set {3, 5} gives "3,5" and 2, ordered by HashSet
        // iteration.
        String steals = clickedPlayers.stream().map(Object::toString).collect(Collectors.joining(","));
        int count = clickedPlayers.size();
        AsyncScheduler.run(() -> SQL.getJooq().execute("REPLACE INTO `clickevent`(`player_id`, `steals`, `count`) VALUES (?,?,?)",
                session.getId(),
                steals,
                count
        ));
    }

    @Override
    public Set<Integer> getClickedSessionIds() {
        // Returns the set itself, so callers see later changes and can modify it.
        return clickedPlayers;
    }

}

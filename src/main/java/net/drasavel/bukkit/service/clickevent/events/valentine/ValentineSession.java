/*
 * Keeps one player's set of already-gifted player ids for the valentine event, loaded from the
 * clickevent table and written back by save. The constructor adds an event hot-bar item. It then
 * reads the comma-separated steals column in an async task and fills the set inside Scheduler.run.
 * addClickedSession marks the data dirty, and save writes only then, replacing the row with the
 * joined ids and their count.
 */
package net.drasavel.bukkit.service.clickevent.events.valentine;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.clickevent.events.BaseClickSession;
import net.drasavel.bukkit.service.hotitem.HotBar;
import net.drasavel.bukkit.service.hotitem.defaulthotitems.HotItemCommand;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.SQL;

import org.jooq.Record;

class ValentineSession implements BaseClickSession {

    private final Session session;
    /**
     * Holds player ids rather than sessions; as a set, a repeated id is stored once.
     */
    private final Set<Integer> clickedPlayers = new HashSet<>();
    private boolean save = false;

    ValentineSession(Session session) {
        this.session = session;

        HotBar hotBar = session.getHotBar();
        hotBar.addItem(new HotItemCommand(hotBar, MaterialUtils.getMaterial("APPLE"), "main_item_день_валентина", 7, "/event").setTranslate(true));

        AsyncScheduler.run(() -> {
            Record record = SQL.getJooq().fetchOne("SELECT `steals` FROM `clickevent` WHERE `player_id`=?", session.getId());
            Scheduler.run(() -> {
                // With no row, steals stays empty and splitting gives one empty piece, which the
                // isEmpty check skips; "12,7" yields ids 12 and 7.
                String steals = "";
                if (record != null) {
                    steals = record.get("steals", String.class);
                }
                // Игроки, которых он уже наградил, чтобы не повторяться
                for (String pl : steals.split(",")) {
                    if (!pl.isEmpty()) clickedPlayers.add(Integer.parseInt(pl));
                }
            });
        });
    }

    @Override
    public void addClickedSession(Session session) {
        clickedPlayers.add(session.getId());
        save = true;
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
        // The string and count are built before the async write, so the row reflects the set at
        // call time; ids {3, 8} give "3,8" and count 2, in HashSet order.
        String steals = clickedPlayers.stream().map(Object::toString).collect(Collectors.joining(","));
        int count = clickedPlayers.size();
        AsyncScheduler.run(() ->
                SQL.getJooq().execute("REPLACE INTO `clickevent`(`player_id`, `steals`, `count`) VALUES (?,?,?)",
                        session.getId(),
                        steals,
                        count)
        );
    }

    @Override
    public Set<Integer> getClickedSessionIds() {
        // Returns the live set itself, so callers see later additions.
        return clickedPlayers;
    }
}

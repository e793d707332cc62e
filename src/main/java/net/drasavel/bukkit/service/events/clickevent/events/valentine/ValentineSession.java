/*
 * Keeps, per player, the ids of players they have already gifted, loaded from and saved to the
 * clickevent table as a comma-separated string. The constructor adds the event hot bar item and
 * starts the load, and ids are merged into the set once the database reply arrives. save writes
 * only after addClickedSession has marked the record as changed.
 */
package net.drasavel.bukkit.service.events.clickevent.events.valentine;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.events.clickevent.events.BaseClickSession;
import net.drasavel.bukkit.service.player.hotitem.HotBar;
import net.drasavel.bukkit.service.player.hotitem.defaulthotitems.HotItemCommand;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.SQL;

import org.jooq.Record;

class ValentineSession implements BaseClickSession {
    private final Session session;
    /**
     * A set, so recording the same recipient twice changes nothing.
     */
    private final Set<Integer> clickedPlayers = new HashSet<>();
    /**
     * Set by addClickedSession; save skips the database write while it is false.
     */
    private boolean save = false;

    ValentineSession(Session session) {
        this.session = session;
        HotBar hotBar = session.getHotBar();
        hotBar.addItem(new HotItemCommand(hotBar, MaterialUtils.getMaterial("APPLE"),
                "main_item_день_валентина", 7, "/event").setTranslate(true));
        // The database read runs asynchronously, and the result is applied inside Scheduler.run,
        // so the set is only changed from that scheduler. Gifts recorded before the reply arrives
        // are kept, because loaded ids are added to the set rather than replacing it.
        AsyncScheduler.run(() -> {
            Record record = SQL.getJooq().fetchOne("SELECT `steals` FROM `clickevent` WHERE `player_id`=?", session.getId());
            Scheduler.run(() -> {
                String steals = "";
                if (record != null)
                    steals = record.get("steals", String.class);
                // Example: "12,45" adds ids 12 and 45. With no row, the string stays empty and
                // splits into one empty token, which the isEmpty check skips.
                for (String pl : steals.split(",")) {
                    if (!pl.isEmpty())
                        clickedPlayers.add(Integer.parseInt(pl));
                }
            });
        });
    }

    @Override
    public void addClickedSession(Session session) {
        this.clickedPlayers.add(session.getId());
        save = true;
    }

    @Override
    public boolean hasClickedSession(Session session) {
        return this.clickedPlayers.contains(session.getId());
    }

    @Override
    public Session getSession() {
        return session;
    }

    @Override
    public void save() {
        if (!save) return;
        // The string and the count are built before the async task runs. For example, the set {12,
        // 45} is written as "12,45" with count 2.
        String steals = clickedPlayers.stream().map(Object::toString).collect(Collectors.joining(","));
        int count = clickedPlayers.size();
        AsyncScheduler.run(() -> {
            SQL.getJooq().execute("REPLACE INTO `clickevent`(`player_id`, `steals`, `count`) VALUES (?,?,?)",
                    session.getId(), steals,
                    count);
        });
    }

    @Override
    public Set<Integer> getClickedSessionIds() {
        // Returns the live set, so a caller's changes affect this record directly.
        return clickedPlayers;
    }
}

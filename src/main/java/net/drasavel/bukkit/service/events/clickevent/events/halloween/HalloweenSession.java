/*
 * Holds one player's event state: the set of player ids they have robbed. The set is loaded from
 * the steals column of the clickevent table and written back together with its size as count.
 * Construction adds the event hot-bar item and loads the saved ids asynchronously, then merges
 * them on the main thread and updates the sidebar value. A save writes only after
 * addClickedSession has flagged a change.
 */
package net.drasavel.bukkit.service.events.clickevent.events.halloween;

import java.util.HashSet;
import java.util.Set;
import java.util.stream.Collectors;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.events.clickevent.events.BaseClickSession;
import net.drasavel.bukkit.service.player.hotitem.HotBar;
import net.drasavel.bukkit.service.player.hotitem.HotItem;
import net.drasavel.bukkit.service.player.hotitem.defaulthotitems.HotItemCommand;
import net.drasavel.bukkit.service.player.sidebar.DisplaysValue;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.SQL;

import org.jooq.Record;

class HalloweenSession implements BaseClickSession {

    private final Session session;
    private final Set<Integer> clickedPlayers = new HashSet<>();
    /**
     * Set by addClickedSession and never cleared, so after the first robbery every save writes.
     */
    private boolean save = false;

    HalloweenSession(Session session) {
        this.session = session;

        HotBar hotBar = session.getHotBar();
        HotItem halloweenItem = new HotItemCommand(hotBar, MaterialUtils.getMaterial("JACK_O_LANTERN"), "main_item_halloween", 7, "/event").setTranslate(true);
        session.setMetadata("clickevent.activeItem", halloweenItem);
        hotBar.addItem(halloweenItem);
        AsyncScheduler.run(() -> {
            Record record = SQL.getJooq().fetchOne("SELECT `steals` FROM `clickevent` WHERE `player_id`=?", session.getId());
            Scheduler.run(() -> {
                // A player with no row gets an empty string, whose split yields one empty element
                // that the isEmpty check skips; "4,17" gives ids 4 and 17.
                String steals = "";
                if(record != null){
                    steals = record.get("steals", String.class);
                }
                for (String pl : steals.split(",")) {
                    if (!pl.isEmpty()) {
                        // Ids are added rather than the set being replaced, so ids recorded by
                        // clicks before the load finished are kept.
                        clickedPlayers.add(Integer.parseInt(pl));
                    }
                }
                DisplaysValue value = session.getMetadata("sidebar.click_event.active");
                if (value != null) {
                    value.setValueInt(clickedPlayers.size());
                }
            });
        });
    }

    @Override
    public void addClickedSession(Session session) {
        clickedPlayers.add(session.getId());
        save = true;
        DisplaysValue value = getSession().getMetadata("sidebar.click_event.active");
        if (value != null) {
            value.setValueInt(clickedPlayers.size());
        }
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
        if(!save){
            return;
        }
        // Built on the calling thread, so the async write uses the set as it is at this moment;
        // ids {4,17} become "4,17" with count 2.
        String steals = clickedPlayers.stream().map(Object::toString).collect(Collectors.joining(","));
        int count = clickedPlayers.size();
        // REPLACE overwrites the player's whole row with the new steals and count.
        AsyncScheduler.run(() -> SQL.getJooq().execute("REPLACE INTO `clickevent`(`player_id`, `steals`, `count`) VALUES (?,?,?)", session.getId(), steals, count));
    }

    @Override
    public Set<Integer> getClickedSessionIds() {
        // Returns the live set, so callers see later additions.
        return clickedPlayers;
    }
}

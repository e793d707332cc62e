/*
 * Base class for player events tied to a region. It carries the region, the session whose player
 * becomes the event's player, and the from and to locations of the move.
 */
package net.drasavel.bukkit.api.region;

import net.drasavel.bukkit.api.player.Session;

import org.bukkit.Location;
import org.bukkit.event.player.PlayerEvent;

public abstract class PlayerRegionEvent extends PlayerEvent {
    private final Region region;
    private final Location to;
    private final Location from;
    private final Session session;

    public PlayerRegionEvent(Session session, Region region, Location to, Location from) {
        // The session must be non-null, because its player is read before any field is set. Note
        // that the parameters arrive as to, then from.
        super(session.getPlayer());
        this.region = region;
        this.session = session;
        this.from = from;
        this.to = to;
    }

    public Region getRegion() {
        return region;
    }

    public Session getSession() {
        return this.session;
    }

    public Location getFrom() {
        return this.from;
    }

    public Location getTo() {
        return this.to;
    }
}

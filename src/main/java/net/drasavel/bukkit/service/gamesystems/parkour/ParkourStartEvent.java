package net.drasavel.bukkit.service.gamesystems.parkour;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.utils.myevents.SessionEvent;

import org.bukkit.event.Cancellable;

/**
 * A session event that carries the track whose run is about to start. Cancelling it keeps the run
 * from starting.
 */
public class ParkourStartEvent extends SessionEvent implements Cancellable {
    private final ParkourTrack parkourTrack;
    private boolean cancelled;

    public ParkourStartEvent(Session session, ParkourTrack parkourTrack) {
        super(session);
        this.parkourTrack = parkourTrack;
    }

    public ParkourTrack getParkourTrack() {
        return parkourTrack;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }
}

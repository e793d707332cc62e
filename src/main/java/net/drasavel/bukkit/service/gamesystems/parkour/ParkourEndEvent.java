/*
 * Session event that carries a parkour track next to the session, set once in the constructor and
 * read through its getter.
 */
package net.drasavel.bukkit.service.gamesystems.parkour;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.utils.myevents.SessionEvent;

public class ParkourEndEvent extends SessionEvent {
    private final ParkourTrack parkourTrack;

    public ParkourEndEvent(Session session, ParkourTrack parkourTrack) {
        super(session);
        this.parkourTrack = parkourTrack;
    }

    public ParkourTrack getParkourTrack() {
        return parkourTrack;
    }
}

/*
 * Plays every note at one fixed point in the world, so each listener hears it from wherever they
 * stand relative to it.
 */
package net.drasavel.bukkit.service.utils.midiplayer.track;

import net.drasavel.bukkit.service.utils.midiplayer.midiparser.NoteEntry;
import net.drasavel.bukkit.service.utils.midiplayer.midiparser.TrackEntry;

import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * A track that sounds at one place, heard by its listeners.
 */
public class LocationTrack extends BaseTrack {

    private final Location location;

    public LocationTrack(Location location, TrackEntry[] notes) {
        super(notes);
        // Cloned so that later changes to the caller's Location do not move the sound.
        this.location = location.clone();
    }

    @Override
    protected void playNote(Player player, NoteEntry note) {
        // The note's frequency is passed as Bukkit's pitch argument.
        player.playSound(location, note.getInstrument(), note.getVolume(), note.getFrequency());
    }
}

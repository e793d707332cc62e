/*
 * Plays every note at the listener's own position, so distance never makes it fainter.
 */
package net.drasavel.bukkit.service.utils.midiplayer.track;

import net.drasavel.bukkit.service.utils.midiplayer.midiparser.NoteEntry;
import net.drasavel.bukkit.service.utils.midiplayer.midiparser.TrackEntry;

import org.bukkit.entity.Player;

/**
 * A track each listener hears where they stand.
 */
public class PlayerTrack extends BaseTrack {

    public PlayerTrack(Player player, TrackEntry[] notes) {
        super(notes);
        // The given player becomes the first listener; others may be added later.
        addPlayer(player);
    }

    @Override
    protected void playNote(Player player, NoteEntry note) {
        // The location is read at each note, so the sound follows a moving player.
        player.playSound(player.getLocation(), note.getInstrument(), note.getVolume(), note.getFrequency());
    }
}

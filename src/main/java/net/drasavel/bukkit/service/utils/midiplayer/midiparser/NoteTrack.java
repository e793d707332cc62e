package net.drasavel.bukkit.service.utils.midiplayer.midiparser;

/**
 * A parsed MIDI file: its notes in the order they play.
 */
public class NoteTrack {

    private final TrackEntry[] notes;

    NoteTrack(TrackEntry[] notes) {
        this.notes = notes;
    }

    public TrackEntry[] getNotes() {
        return notes;
    }
}

package net.drasavel.bukkit.service.utils.midiplayer.track;

import java.util.HashSet;
import java.util.Set;

import net.drasavel.bukkit.service.utils.midiplayer.midiparser.NoteEntry;
import net.drasavel.bukkit.service.utils.midiplayer.midiparser.TrackEntry;

import org.bukkit.entity.Player;

/**
 * A track being played to its listeners; the music player moves it on every tick.
 */
public abstract class BaseTrack {

    private final TrackEntry[] notes;
    private final Set<Player> listeners = new HashSet<>();
    private int next;
    private long millis;
    private boolean finished;

    protected BaseTrack(TrackEntry[] notes) {
        this.notes = notes;
    }

    public TrackEntry[] getNotes() {
        return notes;
    }

    public boolean isFinished() {
        return finished;
    }

    public void addPlayer(Player player) {
        listeners.add(player);
    }

    public void removePlayer(Player player) {
        listeners.remove(player);
    }

    public Set<Player> getListeners() {
        return listeners;
    }

    /**
     * Plays the notes that fall into the next elapsed milliseconds; the track is finished after its
     * last note.
     */
    public void play(long elapsed) {
        millis += elapsed;
        while (next < notes.length && notes[next].getMilis() <= millis) {
            NoteEntry note = notes[next++].getNote();
            listeners.forEach(player -> playNote(player, note));
        }
        if (next >= notes.length) {
            finished = true;
        }
    }

    public void finish() {
        finished = true;
    }

    protected abstract void playNote(Player player, NoteEntry note);
}

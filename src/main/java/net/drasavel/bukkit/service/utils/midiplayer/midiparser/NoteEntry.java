/*
 * Immutable value holding one sound to play, with equality over the sound name, pitch and volume.
 */
package net.drasavel.bukkit.service.utils.midiplayer.midiparser;

import java.util.Objects;

/**
 * One sound of a track: the sound name (null plays nothing), its pitch and its volume.
 */
public class NoteEntry {

    private final String instrument;
    private final float frequency;
    private final float volume;

    public NoteEntry(String instrument, float frequency, float volume) {
        this.instrument = instrument;
        this.frequency = frequency;
        this.volume = volume;
    }

    public String getInstrument() {
        return instrument;
    }

    public float getFrequency() {
        return frequency;
    }

    public float getVolume() {
        return volume;
    }

    @Override
    public int hashCode() {
        return Objects.hash(instrument, frequency, volume);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof NoteEntry)) return false;
        NoteEntry other = (NoteEntry) obj;
        // Floats are compared with ==, matching the three fields that hashCode combines, so equal
        // notes also hash alike.
        return Objects.equals(instrument, other.instrument) && frequency == other.frequency && volume == other.volume;
    }
}

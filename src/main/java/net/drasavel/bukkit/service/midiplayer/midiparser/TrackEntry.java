/*
 * Holds one timed note: a time in milliseconds and a NoteEntry built from an instrument patch, a
 * pitch factor and a volume. The first constructor takes an instrument entry directly and uses
 * pitch 1.0; the second picks the entry for an octave and works out the pitch from the note and
 * the octave. Equality and hashing cover both the time and the note.
 */
package net.drasavel.bukkit.service.midiplayer.midiparser;

import net.drasavel.bukkit.service.midiplayer.instruments.Instrument;
import net.drasavel.bukkit.service.midiplayer.instruments.InstrumentEntry;
import net.drasavel.bukkit.service.midiplayer.util.InOutParam;

class TrackEntry {

    private final NoteEntry m_note;
    private long m_milis;

    public TrackEntry(long milis, InstrumentEntry instrument, float volume) {
        // With no instrument the scale stays 0, so the volume becomes 0 and the patch stays null.
        float    scale = 0;
        String   instrumentPatch = null;

        if (instrument != null) {

            scale = instrument.getVolumeScale();

            scale = Math.max(0, scale);
            instrumentPatch = instrument.getPatch();
        }

        m_milis = milis;

        // Volume times scale is clamped to 0..1, then tripled into 0..3; e.g. 0.8 with scale 1.5
        // gives 1.2, then 1.0, then 3.0.
        volume = Math.max(0.0f, volume * scale);
        volume = Math.min(1.0f, volume);
        volume *= 3;

        m_note = new NoteEntry(instrumentPatch, 1.0f, volume);
    }

    public TrackEntry(long milis, Instrument instrument, int octave,
            int note, float volume) {
        InstrumentEntry iEntry = null;
        if (instrument == null) {
            iEntry = null;
        } else {
            InOutParam<Integer> startOctave = InOutParam.Out();
            // The instrument may report the octave its entry starts at; the octave is then made
            // relative to it, e.g. 5 with start 4 becomes 1.
            iEntry = instrument.getEntry(octave, startOctave);
            if (iEntry != null && startOctave.isSet()) {
                octave -= startOctave.getValue();
            }
        }

        float    scale = 0;
        String   instrumentPatch = null;

        if (iEntry != null) {

            scale = iEntry.getVolumeScale();

            scale = Math.max(0, scale);
            instrumentPatch = iEntry.getPatch();
        }

        m_milis = milis;

        // A non-negative octave reduces to 0 or 1, so the factor is 2^((note + 12*octave -
        // 12)/12); note 0 at octave 0 gives 0.5, and note 6 at octave 1 gives about 1.414.
        octave = octave % 2;
        float frq = (float) Math.pow(2, (note + octave * 12 - 12d) / 12);

        volume = Math.max(0.0f, volume * scale);
        volume = Math.min(1.0f, volume);
        volume *= 3;

        m_note = new NoteEntry(instrumentPatch, frq, volume);
    }

    public NoteEntry getNote() {
        return m_note;
    }

    public long getMilis() {
        return m_milis;
    }

    /**
     * The time is part of hashCode and equals, so changing it changes how the entry compares in
     * hashed collections.
     */
    public void setMilis(long milis) {
        m_milis = milis;
    }

    public NoteEntry getEntry() {
        return m_note;
    }

    @Override
    public int hashCode() {
        return (m_note == null ? 0 : m_note.hashCode()) ^ ((Long)m_milis).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        TrackEntry other = obj instanceof TrackEntry ? (TrackEntry) obj : null;
        return (
                other != null &&
                        m_milis == other.m_milis &&
                        ((m_note == null && other.m_note == null) ||
                                (m_note != null && m_note.equals(other.m_note)))
        );
    }
}

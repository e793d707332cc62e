/*
 * Turns a timed MIDI note into a NoteEntry holding an instrument patch, a pitch factor and a
 * volume. Its time in milliseconds can be changed through setMilis. The InstrumentEntry
 * constructor always uses pitch 1.0, while the Instrument constructor first resolves an entry for
 * the octave and derives the pitch from note and octave.
 */
package net.drasavel.bukkit.service.utils.midiplayer.midiparser;

import net.drasavel.bukkit.service.utils.midiplayer.instruments.Instrument;
import net.drasavel.bukkit.service.utils.midiplayer.instruments.InstrumentEntry;
import net.drasavel.bukkit.service.utils.midiplayer.util.InOutParam;

public class TrackEntry {
    private final NoteEntry m_note;
    private long m_milis;

    public TrackEntry(long milis, InstrumentEntry instrument, float volume) {
        float scale;
        String instrumentPatch;
        if (instrument != null) {
            scale = Math.max(0.0F, instrument.getVolumeScale());
            instrumentPatch = instrument.getPatch();
        } else {
            scale = 0.0F;
            instrumentPatch = null;
        }

        m_milis = milis;
        // volume times scale is clamped to 0..1 and then tripled. For example, 0.5 with scale 4
        // gives 2, clamped to 1, so 3.0. A null instrument gives scale 0, volume 0 and a null
        // patch.
        float noteVolume = Math.max(0.0F, Math.min(1.0F, volume * scale)) * 3.0F;
        m_note = new NoteEntry(instrumentPatch, 1.0F, noteVolume);
    }

    public TrackEntry(long milis, Instrument instrument, int octave, int note, float volume) {
        InstrumentEntry iEntry;
        if (instrument == null) {
            iEntry = null;
        } else {
            InOutParam<Integer> startOctave = InOutParam.Out();
            iEntry = instrument.getEntry(octave, startOctave);
            if (iEntry != null && startOctave.isSet()) {
                // When getEntry reports the entry's starting octave, the octave becomes relative
                // to it.
                octave -= startOctave.getValue();
            }
        }

        float scale;
        String instrumentPatch;
        if (iEntry != null) {
            scale = Math.max(0.0F, iEntry.getVolumeScale());
            instrumentPatch = iEntry.getPatch();
        } else {
            scale = 0.0F;
            instrumentPatch = null;
        }

        m_milis = milis;
        // Only the parity of the octave counts. Octave 0 with note 0 gives 2^-1 = 0.5, and octave
        // 1 with note 6 gives 2^0.5, about 1.41.
        float frq = (float) Math.pow(2.0D, (note + 12 * (octave % 2) - 12.0D) / 12.0D);
        float noteVolume = Math.max(0.0F, Math.min(1.0F, volume * scale)) * 3.0F;
        m_note = new NoteEntry(instrumentPatch, frq, noteVolume);
    }

    public NoteEntry getNote() {
        return m_note;
    }

    public long getMilis() {
        return m_milis;
    }

    public void setMilis(long milis) {
        m_milis = milis;
    }

    public NoteEntry getEntry() {
        return m_note;
    }

    @Override
    public int hashCode() {
        return (m_note != null ? m_note.hashCode() : 0) ^ Long.valueOf(m_milis).hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        TrackEntry other = obj instanceof TrackEntry ? (TrackEntry)obj : null;
        // Equality uses the time and the note, matching hashCode.
        return other != null && m_milis == other.m_milis && (m_note == null && other.m_note == null || m_note != null && m_note.equals(other.m_note));
    }
}

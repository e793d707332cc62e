package net.drasavel.bukkit.service.utils.midiplayer.instruments;

import java.util.ArrayList;
import java.util.List;

import net.drasavel.bukkit.service.utils.midiplayer.util.InOutParam;

/**
 * A MIDI program of the instrument map: the sounds that play its octaves. Each sound covers a
 * range of octaves, counted from the range's first octave.
 */
public class Instrument {

    private final List<int[]> ranges = new ArrayList<>();
    private final List<InstrumentEntry> entries = new ArrayList<>();

    void addEntry(int fromOctave, int toOctave, InstrumentEntry entry) {
        ranges.add(new int[]{fromOctave, toOctave});
        entries.add(entry);
    }

    /**
     * The sound for the octave, with the first octave of its range in startOctave; null when no
     * range holds the octave.
     */
    public InstrumentEntry getEntry(int octave, InOutParam<Integer> startOctave) {
        for (int i = 0; i < ranges.size(); i++) {
            int[] range = ranges.get(i);
            if (octave >= range[0] && octave <= range[1]) {
                startOctave.setValue(range[0]);
                return entries.get(i);
            }
        }
        return null;
    }
}

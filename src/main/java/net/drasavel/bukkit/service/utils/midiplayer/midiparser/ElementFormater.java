/*
 * Maps a javax.sound.midi Sequence division type to a readable label by float equality with the
 * Sequence constants. Any other value falls back to the number with two decimals, so 12.5f gives
 * (12.50).
 */
package net.drasavel.bukkit.service.utils.midiplayer.midiparser;

import javax.sound.midi.Sequence;

public class ElementFormater {

    public static String getDivisionName(float divType) {
        if (divType == Sequence.PPQ) {
            return "PPQ";
        } else if (divType == Sequence.SMPTE_24) {
            return "SMPTE, 24 frames per second";
        } else if (divType == Sequence.SMPTE_25) {
            return "SMPTE, 25 frames per second";
        } else if (divType == Sequence.SMPTE_30DROP) {
            return "SMPTE, 29.97 frames per second";
        } else {
            return divType == Sequence.SMPTE_30 ? "SMPTE, 30 frames per second" : String.format("(%.2f)", divType);
        }
    }
}

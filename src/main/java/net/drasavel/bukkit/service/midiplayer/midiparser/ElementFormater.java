/*
 * Turns a javax.sound.midi Sequence division type into a readable label by matching it exactly
 * against the standard PPQ and SMPTE constants.
 */
package net.drasavel.bukkit.service.midiplayer.midiparser;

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
        } else if (divType == Sequence.SMPTE_30) {
            return "SMPTE, 30 frames per second";
        } else {
            // Any other value is printed with two decimals in parentheses, e.g. 12.5f gives
            // "(12.50)", using the default locale's separator.
            return String.format("(%.2f)", divType);
        }
    }
}

/*
 * Maps note-block instrument bytes to Bukkit Sound values and to org.bukkit.Instrument constants,
 * picking sound names by the service's compatibility setting and the server's Bukkit version.
 * Compatibility 0 uses the legacy NOTE_* names, while other settings use BLOCK_NOTE_* names,
 * switching to the BLOCK_NOTE_BLOCK_* form from 1.13 on. Compatibility 2 adds instruments 5 to 9
 * and raises the first custom index from 5 to 10. Sounds are looked up by name with Sound.valueOf,
 * so a name the running server lacks throws IllegalArgumentException.
 */
package net.drasavel.bukkit.service.utils.nbsplayer;

import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.core.util.ProtocolVersion;

import org.bukkit.Sound;

public class Instrument {

    /**
     * Checks compatibility 0 first, then bytes 0 to 4, then the extra range, and falls back to
     * harp; for example compatibility 1 with byte 7 matches neither switch and returns harp.
     */
    public static Sound getInstrument(byte instrument) {

        // Legacy sound set: only five instruments exist, and any other byte, including negatives,
        // plays as piano.
        if (NBSPlayerService.getInstance().getCompatibility() == 0) {
            switch (instrument) {
                case 0:
                    return Sound.valueOf("NOTE_PIANO");
                case 1:
                    return Sound.valueOf("NOTE_BASS_GUITAR");
                case 2:
                    return Sound.valueOf("NOTE_BASS_DRUM");
                case 3:
                    return Sound.valueOf("NOTE_SNARE_DRUM");
                case 4:
                    return Sound.valueOf("NOTE_STICKS");
                default:
                    return Sound.valueOf("NOTE_PIANO");
            }
        }

        // Reached for every non-zero compatibility; here the server version alone picks the old or
        // renamed sound name.
        switch (instrument) {
            case 0:
                if(BukkitUtils.BUKKIT_VERSION.isBefore(ProtocolVersion.MINECRAFT_1_13))
                    return Sound.valueOf("BLOCK_NOTE_HARP");
                else
                    return Sound.valueOf("BLOCK_NOTE_BLOCK_HARP");
            case 1:
                if(BukkitUtils.BUKKIT_VERSION.isBefore(ProtocolVersion.MINECRAFT_1_13))
                    return Sound.valueOf("BLOCK_NOTE_BASS");
                else
                    return Sound.valueOf("BLOCK_NOTE_BLOCK_BASS");
            case 2:
                if(BukkitUtils.BUKKIT_VERSION.isBefore(ProtocolVersion.MINECRAFT_1_13))
                    return Sound.valueOf("BLOCK_NOTE_BASEDRUM");
                else
                    return Sound.valueOf("BLOCK_NOTE_BLOCK_BASEDRUM");
            case 3:
                if(BukkitUtils.BUKKIT_VERSION.isBefore(ProtocolVersion.MINECRAFT_1_13))
                    return Sound.valueOf("BLOCK_NOTE_SNARE");
                else
                    return Sound.valueOf("BLOCK_NOTE_BLOCK_SNARE");
            case 4:
                if(BukkitUtils.BUKKIT_VERSION.isBefore(ProtocolVersion.MINECRAFT_1_13))
                    return Sound.valueOf("BLOCK_NOTE_HAT");
                else
                    return Sound.valueOf("BLOCK_NOTE_BLOCK_HAT");
        }

        // Bytes 5 to 9 get their own sounds only under compatibility 2; otherwise they drop
        // through to the harp fallback below.
        if (NBSPlayerService.getInstance().getCompatibility() == 2) {
            switch (instrument) {
                case 5:
                    if(BukkitUtils.BUKKIT_VERSION.isBefore(ProtocolVersion.MINECRAFT_1_13))
                        return Sound.valueOf("BLOCK_NOTE_GUITAR");
                    else
                        return Sound.valueOf("BLOCK_NOTE_BLOCK_GUITAR");
                case 6:
                    if(BukkitUtils.BUKKIT_VERSION.isBefore(ProtocolVersion.MINECRAFT_1_13))
                        return Sound.valueOf("BLOCK_NOTE_FLUTE");
                    else
                        return Sound.valueOf("BLOCK_NOTE_BLOCK_FLUTE");
                case 7:
                    if(BukkitUtils.BUKKIT_VERSION.isBefore(ProtocolVersion.MINECRAFT_1_13))
                        return Sound.valueOf("BLOCK_NOTE_BELL");
                    else
                        return Sound.valueOf("BLOCK_NOTE_BLOCK_BELL");
                case 8:
                    if(BukkitUtils.BUKKIT_VERSION.isBefore(ProtocolVersion.MINECRAFT_1_13))
                        return Sound.valueOf("BLOCK_NOTE_CHIME");
                    else
                        return Sound.valueOf("BLOCK_NOTE_BLOCK_CHIME");
                case 9:
                if(BukkitUtils.BUKKIT_VERSION.isBefore(ProtocolVersion.MINECRAFT_1_13))
                    return Sound.valueOf("BLOCK_NOTE_XYLOPHONE");
                else
                    return Sound.valueOf("BLOCK_NOTE_BLOCK_XYLOPHONE");
            }
        }

        // Catches every byte not matched above, such as custom indices or negative values.
        if(BukkitUtils.BUKKIT_VERSION.isBefore(ProtocolVersion.MINECRAFT_1_13))
            return Sound.valueOf("BLOCK_NOTE_HARP");
        else
            return Sound.valueOf("BLOCK_NOTE_BLOCK_HARP");
    }

    /**
     * Ignores the compatibility setting and knows only the five original instruments, so bytes 5
     * to 9 map to PIANO even under compatibility 2.
     */
    public static org.bukkit.Instrument getBukkitInstrument(byte instrument) {
        switch (instrument) {
            case 0:
                return org.bukkit.Instrument.PIANO;
            case 1:
                return org.bukkit.Instrument.BASS_GUITAR;
            case 2:
                return org.bukkit.Instrument.BASS_DRUM;
            case 3:
                return org.bukkit.Instrument.SNARE_DRUM;
            case 4:
                return org.bukkit.Instrument.STICKS;
        }
        return org.bukkit.Instrument.PIANO;
    }

    /**
     * The vanilla count follows the compatibility setting, so byte 7 counts as custom under
     * compatibility 1 (7 > 4) but not under compatibility 2 (7 > 9 is false). A negative byte is
     * never custom.
     */
    public static boolean isCustomInstrument(byte instrument) {
        byte vanillaInstrumentCount = 5;
        if (NBSPlayerService.getInstance().getCompatibility() == 2) {
            vanillaInstrumentCount = 10;
        }
        return instrument > vanillaInstrumentCount-1;
    }

    /**
     * Returns the same threshold that isCustomInstrument uses: 10 under compatibility 2 and 5
     * otherwise.
     */
    public static byte getCustomInstrumentFirstIndex() {
        return (byte) (NBSPlayerService.getInstance().getCompatibility() != 2 ? 5 : 10);
    }
}

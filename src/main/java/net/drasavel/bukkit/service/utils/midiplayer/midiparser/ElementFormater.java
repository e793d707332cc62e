package net.drasavel.bukkit.service.utils.midiplayer.midiparser;

public class ElementFormater {

    /**
     * Exact float comparison, so only these exact values match. Anything else prints with two
     * decimals, e.g. 12.5 gives "(12.50)".
     */
    public static String getDivisionName(float divType) {
        if (divType == 0.0F) {
            return "PPQ";
        } else if (divType == 24.0F) {
            return "SMPTE, 24 frames per second";
        } else if (divType == 25.0F) {
            return "SMPTE, 25 frames per second";
        } else if (divType == 29.97F) {
            return "SMPTE, 29.97 frames per second";
        } else {
            return divType == 30.0F ? "SMPTE, 30 frames per second" : String.format("(%.2f)", divType);
        }
    }
}

// Stand-in for Paper's timings (host server): Timings, the on/off switches and a report of the ticks since the last reset.
package co.aikar.timings;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;

public final class Timings {
    private static boolean timingsEnabled;
    private static boolean verboseEnabled;
    private static int resetTick;
    private static long resetTime = System.currentTimeMillis();

    private Timings() {
    }

    public static boolean isTimingsEnabled() {
        return timingsEnabled;
    }

    public static void setTimingsEnabled(boolean enabled) {
        timingsEnabled = enabled;
        reset();
    }

    public static boolean isVerboseTimingsEnabled() {
        return verboseEnabled;
    }

    public static void setVerboseTimingsEnabled(boolean enabled) {
        verboseEnabled = enabled;
    }

    public static void reset() {
        resetTick = Bukkit.getServer() == null ? 0 : Bukkit.getCurrentTick();
        resetTime = System.currentTimeMillis();
    }

    public static void generateReport(CommandSender sender) {
        generateReport(new TimingsReportListener(sender));
    }

    /**
     * Sends only one summary line of ticks, seconds and one-minute TPS, where Paper assembles a
     * full timings report.
     */
    public static void generateReport(TimingsReportListener sender) {
        double[] tps = Bukkit.getTPS();
        sender.sendMessage("Timings report: " + (Bukkit.getCurrentTick() - resetTick) + " ticks in "
                + (System.currentTimeMillis() - resetTime) / 1000 + "s, TPS " + String.format("%.2f", tps[0]));
        sender.done();
    }
}

/*
 * Names of the statistics table and of the two anti-cheat plugins looked up through the plugin
 * manager.
 */
package net.drasavel.bukkit.service.statistic.anticheatstatistic;

public class Constants {

    public static final String ANTICHEAT_STATISTICS = "anticheat_statistics";
    public static final String NO_CHEAT_PLUS = "NoCheatPlus";
    public static final String MATRIX = "Matrix";

    private Constants() {
    }

}

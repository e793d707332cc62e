/*
 * Picks, once during class initialization, the NMSManager, NMSSender, DataWatcherNMS and NBTNMS
 * implementations that match BukkitUtils.BUKKIT_VERSION_NAME, and exposes them through static
 * getters.
 */
package net.drasavel.bukkit.util;

import net.drasavel.bukkit.api.UnsupportedVersionException;
import net.drasavel.bukkit.api.VersionDependent;
import net.drasavel.bukkit.util.nms.v1_12_R1.v1_12_R1_DataWatcherNMS;
import net.drasavel.bukkit.util.nms.v1_12_R1.v1_12_R1_NBTNMS;
import net.drasavel.bukkit.util.nms.v1_12_R1.v1_12_R1_NMSManager;
import net.drasavel.bukkit.util.nms.v1_12_R1.v1_12_R1_NMSSender;
import net.drasavel.bukkit.util.nms.v1_16_R1.v1_16_R1_DataWatcherNMS;
import net.drasavel.bukkit.util.nms.v1_16_R1.v1_16_R1_NBTNMS;
import net.drasavel.bukkit.util.nms.v1_16_R1.v1_16_R1_NMSManager;
import net.drasavel.bukkit.util.nms.v1_16_R1.v1_16_R1_NMSSender;

@VersionDependent
public final class NMS {
    private static NMSManager nmsManager;
    private static NMSSender nmsSender;
    private static DataWatcherNMS dataWatcherNMS;
    private static NBTNMS nbtNMS;

    static {
        // Only v1_12_R1 and v1_16_R1 are handled; any other version throws from this static block.
        // The first use of NMS then fails with ExceptionInInitializerError, and later uses fail
        // with NoClassDefFoundError.
        if (BukkitUtils.BUKKIT_VERSION_NAME.equals("v1_12_R1")) {
            nmsManager = new v1_12_R1_NMSManager();
            nmsSender = new v1_12_R1_NMSSender();
            dataWatcherNMS = new v1_12_R1_DataWatcherNMS();
            nbtNMS = new v1_12_R1_NBTNMS();
        } else if (BukkitUtils.BUKKIT_VERSION_NAME.equals("v1_16_R1")) {
            nmsManager = new v1_16_R1_NMSManager();
            nmsSender = new v1_16_R1_NMSSender();
            dataWatcherNMS = new v1_16_R1_DataWatcherNMS();
            nbtNMS = new v1_16_R1_NBTNMS();
        } else {
            throw new UnsupportedVersionException();
        }
    }

    /**
     * Never null once the class has loaded, since each branch that does not throw assigns all four
     * fields.
     */
    public static NMSManager getManager() {
        return nmsManager;
    }

    public static NMSSender getSender() {
        return nmsSender;
    }

    public static DataWatcherNMS getDataWatcher() {
        return dataWatcherNMS;
    }

    public static NBTNMS getNBT() {
        return nbtNMS;
    }

    /**
     * Throws even when invoked through reflection, so no instance can exist.
     */
    private NMS() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

}

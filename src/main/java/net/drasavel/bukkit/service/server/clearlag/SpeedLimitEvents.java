/*
 * Limits how far a player may travel horizontally within a four-second window. Moves past the
 * limit are cancelled and warned, and the third warning inside thirty seconds gets a kick.
 * Joining, a same-world teleport over two blocks and a world change each store a bypass deadline
 * in session metadata under speed-limit-bypass-millis, which checkBypass consults before any
 * measuring. The per-session SpeedLimit record, stored under speed-limit, holds the window start,
 * its position and the warning state. The limit depends on gliding, the world name and the
 * one-minute TPS from ClearLagNMS.
 */
package net.drasavel.bukkit.service.server.clearlag;

import java.util.logging.Logger;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.utils.myevents.PlayerMoveOnBlockMyEvent;
import net.drasavel.core.api.Message;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

public class SpeedLimitEvents implements Listener {
    private static final Logger log = Logger.getLogger(SpeedLimitEvents.class.getName());
    private final ClearLagNMS clearLagNMS;

    public SpeedLimitEvents(ClearLagNMS clearLagNMS) {
        this.clearLagNMS = clearLagNMS;
    }

    @EventHandler
    public void onMove(PlayerJoinEvent event) {
        Session session = Session.getSession(event.getPlayer());
        // Two seconds after joining are exempt from measuring.
        session.setMetadata("speed-limit-bypass-millis", System.currentTimeMillis() + 2000L);
    }

    @EventHandler(ignoreCancelled = true)
    public void onMove(PlayerTeleportEvent event) {
        if (event.getFrom() == null) return;
        // Cross-world teleports are left to the world-change handler.
        if (!event.getFrom().getWorld().equals(event.getTo().getWorld())) return;
        // distanceSquared above 4 means more than 2 blocks apart; moving the window start to the
        // destination keeps the jump itself from counting as travel.
        if (event.getFrom().distanceSquared(event.getTo()) > 4) {
            Session session = Session.getSession(event.getPlayer());
            session.setMetadata("speed-limit-bypass-millis", System.currentTimeMillis() + 2000L);
            SpeedLimit speedLimit = (SpeedLimit) session.getMetadata("speed-limit");
            if (speedLimit != null) {
                speedLimit.startTime = System.currentTimeMillis();
                speedLimit.startPos = event.getTo();
            }
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void onMove(PlayerChangedWorldEvent event) {
        Session session = Session.getSession(event.getPlayer());
        // A world change gets a longer, four-second exemption; the SpeedLimit record is not
        // touched here, so its start position stays in the old world.
        session.setMetadata("speed-limit-bypass-millis", System.currentTimeMillis() + 4000L);
    }

    @EventHandler(priority = EventPriority.LOW, ignoreCancelled = true)
    public void onMove(PlayerMoveOnBlockMyEvent event) {
        Player player = event.getPlayer();
        // Players with this permission are never measured.
        if (player.hasPermission("drasavel.libs.speed-limit")) return;
        Location to = event.getTo();
        Location from = event.getFrom();
        if (from == null) return;
        if (!from.getWorld().equals(to.getWorld())) return;

        Session session = event.getSession();

        if (checkBypass(session)) return;

        long current = System.currentTimeMillis();
        SpeedLimit speedLimit = (SpeedLimit) session.getMetadata("speed-limit");

        // The first measured move only opens a window at the current spot; nothing is checked yet.
        if (speedLimit == null) {
            session.setMetadata("speed-limit", new SpeedLimit(current, to));
            return;
        }

        long speedLimitTime = 4000;

        // Once the window is older than four seconds, a new one starts at this position and one
        // warning is allowed again.
        if (current - speedLimit.startTime > speedLimitTime) {
            speedLimit.startTime = current;
            speedLimit.startPos = to;
            speedLimit.warnReady = true;
            return;
        }

        // The default is 96 blocks per window and gliding allows 192. In the world named "world",
        // TPS ≤ 13 gives 48 and TPS ≤ 17 gives 64; for example, TPS 15 allows 64 blocks. Any other
        // world gets 96 − 48 = 48.
        double speedLimitBlocks = 48 * 2;

        //TPS
        double tps = clearLagNMS.getTPSLast1Min();
        if (player.isGliding()) speedLimitBlocks = 48 * 4;
        else if (to.getWorld().getName().equals("world")) {
            if (tps <= 13) speedLimitBlocks = 48;
            else if (tps <= 17) speedLimitBlocks = 64;
        }
        else speedLimitBlocks -= 48;
        // Only block X and Z are compared, so height is ignored; for example, a start at (0,0) and
        // a current block at (60,80) give 100, which meets the default 96.
        final double distance = Math.hypot(speedLimit.startPos.getBlockX() - to.getBlockX(), speedLimit.startPos.getBlockZ() - to.getBlockZ());
        if (distance >= speedLimitBlocks) {
            // The window is not reset here, so later moves stay cancelled until it expires.
            event.setCancelled(true);

            // warnReady allows at most one warning per window; it is re-armed only when the window
            // rolls over.
            if (speedLimit.warnReady) {
                speedLimit.warnReady = false;

                // Warnings are counted in 30-second buckets; startWarn starts at 0, so the first
                // warning opens the first bucket.
                if (current - speedLimit.startWarn > 30000) { //30 seconds
                    speedLimit.startWarn = current;
                    speedLimit.countWarn = 0;
                }

                speedLimit.countWarn++;
                final int countLeft = 3;

                // Warnings in three consecutive windows within one bucket reach 3 and kick the
                // player; the first two only send a count message.
                if (speedLimit.countWarn >= countLeft) {
                    session.getPlayer().kickPlayer(
                            Message.getTranslationOrDefault(
                                    "слишком.быстро.в.одном.направлении",
                                    session.getLang(),
                                    "&cВы слишком быстро движетесь в одном направлении."
                            )
                    );

                    log.warning("Кикаем за быстрое передвижение за время "
                            + player.getName() + ", "
                            + "warns " + speedLimit.countWarn + "/" + countLeft + ", "
                            + "world " + to.getWorld().getName() + ", "
                            + "distance " + distance + "/" + speedLimitBlocks + " blocks, "
                            + "time " + (current - speedLimit.startTime) + "ms, "
                            + "tps " + tps);
                }
                else {
                    session.sendTranslationOrDefault(
                            "слишком.быстро.в.одном.направлении.warn",
                            "&cВы слишком быстро движетесь в одном направлении - {count}/{limit}",
                            "{count}", String.valueOf(speedLimit.countWarn),
                            "{limit}", String.valueOf(countLeft));
                    log.warning("Отменяем быстрое передвижение за время "
                            + player.getName() + ", "
                            + "warns " + speedLimit.countWarn + "/" + countLeft + ", "
                            + "loc " + to.getWorld().getName() + " " + to.getBlockX() + " " + to.getBlockY() + " " + to.getBlockZ() + ", "
                            + "distance " + distance + "/" + speedLimitBlocks + " blocks, "
                            + "time " + (current - speedLimit.startTime) + "ms, "
                            + "tps " + tps);
                }
            }

            // A cancelled move also dismounts the player.
            if (player.isInsideVehicle()) {
                player.leaveVehicle();
            }
        }
    }

    /**
     * Mutable per-session tracking state. startTime and startPos mark the current window;
     * startWarn and countWarn track the warning bucket.
     */
    public static class SpeedLimit {
        private long startTime;
        private Location startPos;

        private boolean warnReady = true;
        private long startWarn;
        private int countWarn;

        public SpeedLimit(long startTime, Location startPos) {
            this.startTime = startTime;
            this.startPos = startPos;
        }
    }

    /**
     * Returns true only while the stored deadline lies strictly in the future; with no deadline
     * stored it returns false.
     */
    public boolean checkBypass(Session session) {
        Long toTime = (Long) session.getMetadata("speed-limit-bypass-millis");
        if (toTime == null) return false;
        if (toTime - System.currentTimeMillis() > 0)
            return true;
        return false;
    }
}

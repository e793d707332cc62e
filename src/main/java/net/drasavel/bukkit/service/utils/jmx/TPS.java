/*
 * Samples server health every tick and keeps the worst values until they are read: the TPS reading
 * farthest from 20, and the gap between consecutive ticks farthest from 50 ms. Each getter returns
 * its worst value and resets it to normal, so a reading covers the time since that getter's last
 * call.
 */
package net.drasavel.bukkit.service.utils.jmx;

import java.util.logging.Logger;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.util.BukkitUtils;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitTask;

public class TPS implements TPSMBean {
    private static final Logger log = Logger.getLogger(TPS.class.getName());

    private final BukkitTask task;

    private final double normal = 20;
    private double maxTps = normal;
    private final int delayNormal = 50;
    private int delayMaxDelay = delayNormal;

    private long lastTime = System.currentTimeMillis();
    public TPS() {
        this.task = Bukkit.getScheduler().runTaskTimer(LibsPlugin.getInstance(), () -> {
            try {
                final double tps = getTPS0();
                synchronized (this) {
                    final double maxLength = Math.abs(this.normal - this.maxTps);
                    // The value farthest from normal wins in either direction: while 18.5 is held,
                    // 19 does not replace it but 17 does.
                    if (Math.abs(this.normal - tps) > maxLength) {
                        this.maxTps = tps;
                    }
                }
            } catch (Exception e) {
                log.severe("Ошибка при работе метрики getTPS " + this);
                e.printStackTrace();
            }

            final long now = System.currentTimeMillis();
            try {
                // The first gap is measured from construction, and later ones from the previous
                // run, since lastTime is updated in finally even when the check fails. A 120 ms
                // gap deviates by 70 and replaces a held 60.
                final int timeLeft = (int) (now - lastTime);
                synchronized (this) {
                    final int maxLength = Math.abs(this.delayNormal - this.delayMaxDelay);
                    if (Math.abs(this.delayNormal - timeLeft) > maxLength) {
                        this.delayMaxDelay = timeLeft;
                    }
                }
            } catch (Exception e) {
                log.severe("Ошибка при работе метрики getWorstDelay " + this);
                e.printStackTrace();
            } finally {
                lastTime = now;
            }
        }, 1, 1);
    }

    @Override
    public synchronized double getTPS() {
        double result = this.maxTps;
        this.maxTps = this.normal;
        return result;
    }

    private double getTPS0() {
        return Bukkit.getTPS()[0];
    }

    @Override
    public synchronized int getWorstDelay() {
        int result = this.delayMaxDelay;
        this.delayMaxDelay = this.delayNormal;
        return result;
    }

    public void stopTimer() {
        BukkitUtils.cancelTask(this.task);
    }
}

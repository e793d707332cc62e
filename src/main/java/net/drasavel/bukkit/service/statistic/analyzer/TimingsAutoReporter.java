/*
 * Samples the server's one-minute TPS on a short timer. When the reading has drifted far enough
 * from 20, it generates a timings report on a slower periodic check.
 */
package net.drasavel.bukkit.service.statistic.analyzer;

import co.aikar.timings.Timings;
import co.aikar.timings.TimingsReportListener;

import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import net.drasavel.bukkit.util.Scheduler;

import org.bukkit.Bukkit;

public class TimingsAutoReporter {

    private static final Logger log = Logger.getLogger(TimingsAutoReporter.class.getName());

    /**
     * 20 times the seconds in ten minutes, i.e. 12000, passed as both the delay and the period.
     */
    private static final long DELAY = 20 * TimeUnit.MINUTES.toSeconds(10);
    private static final double NORMAL = 20;
    private double maxTps = NORMAL;
    private boolean report = false;
    private double tpsReport = NORMAL;


    public void init() {
        Scheduler.timer(() -> {
            double tps = getTPS0();
            double maxLength = Math.abs(NORMAL - maxTps);
            // maxTps holds the worst reading so far and is not reset. A report is armed only when
            // the previous worst was already more than 2.5 away from 20; for example, 17 then 16
            // arms a report with 16.
            if (Math.abs(NORMAL - tps) > maxLength) {
                maxTps = tps;
                if (maxLength > 2.5) {
                    report = true;
                    tpsReport = maxTps;
                }
            }
        }, 1L, 1L);
        Scheduler.timer(() -> {
            if (report) {
                report = false;
                createReport(tpsReport);
                tpsReport = NORMAL;
            }
        }, DELAY, DELAY);
    }

    private double getTPS0() {
        return Bukkit.getTPS()[0];
    }

    public void createReport(double tps) {
        log.info("TPS были ниже +-5, делаем report.");
        TimingsReportListener listener = new TimingsReportListener(Bukkit.getConsoleSender()) {
            @Override
            public void sendMessage(String message) {
                super.sendMessage(message);
                TimingsAutoReporter.log.info("tps create = " + tps + ", current timings = " + message);
                // Timings are reset on each message the report sends.
                Timings.reset();
            }
        };
        Timings.generateReport(listener);
    }
}

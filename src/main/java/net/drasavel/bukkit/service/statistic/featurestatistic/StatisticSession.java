/*
 * Holds one player's session start time and an optional game start time, stored as metadata on the
 * Session so each session has a single instance. Statistic.saveStatistic reads the elapsed values
 * and restarts both clocks.
 */
package net.drasavel.bukkit.service.statistic.featurestatistic;

import net.drasavel.bukkit.api.player.Session;

public class StatisticSession {
    private long startSessionTime;
    /**
     * Zero means no game is in progress.
     */
    private long startGameSessionTime;

    public StatisticSession() {
        startSessionTime = System.currentTimeMillis();
        startGameSessionTime = 0;
    }

    public static StatisticSession get(Session session) {
        // Returns the instance stored under this key, creating one with a fresh start time on the
        // first call.
        return session.getMetadata("featuresStatisticSession", StatisticSession::new);
    }


    public long getGameSessionTime() {
        long nowTime = System.currentTimeMillis();
        long allPlayerTimeGame = 0;
        // A zero start yields 0; otherwise whole seconds, so a start 5,400 ms ago gives 5.
        if (getStartGameSessionTime() != 0) {
            allPlayerTimeGame = (int) (nowTime - getStartGameSessionTime()) / 1000;
        }
        return allPlayerTimeGame;
    }

    public long getSessionTimeSeconds() {
        long nowTime = System.currentTimeMillis();
        // Truncated toward zero: 59,999 ms gives 59.
        return (nowTime - startSessionTime) / 1000L;
    }

    public long getSessionTimeMillis() {
        long nowTime = System.currentTimeMillis();
        return nowTime - startSessionTime;
    }

    public long getStartSessionTime() {
        return startSessionTime;
    }

    public void setStartSessionTime(long startSessionTime) {
        this.startSessionTime = startSessionTime;
    }

    public long getStartGameSessionTime() {
        return startGameSessionTime;
    }

    public void setStartGameSessionTime(long startGameSessionTime) {
        this.startGameSessionTime = startGameSessionTime;
    }
}

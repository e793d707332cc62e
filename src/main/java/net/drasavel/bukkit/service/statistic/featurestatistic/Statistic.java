/*
 * Static entry points that forward to the FeatureStatisticService instance, plus a writer that
 * stores one sessions row per call and restarts that session's clocks.
 */
package net.drasavel.bukkit.service.statistic.featurestatistic;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServerUtils;

public class Statistic {
    public static boolean isFeatureCommand(String command) {
        return FeatureStatisticService.getInstance().isFeatureCommand(command);
    }

    public static void sendFeatureStatistic(Session session, String feature) {
        // The map recorded is the name of the world the player is in at the time of the call.
        FeatureStatisticService.getInstance().saveFeatureStatistic(session.getId(),
                feature, ServerUtils.CURRENT_SERVER_NAME, session.getPlayer().getLocation().getWorld().getName());
    }

    public static void saveStatistic(Session session, String mapName, int online, boolean die) {
        // The session fields are read and reset on the calling thread; the row is written off it.
        long nowTime = System.currentTimeMillis();
        // Whole seconds since the session clock started: a start 90,500 ms ago gives 90.
        int allPlayerTimeSession = (int) (nowTime - session.getStatisticSession().getStartSessionTime()) / 1000;
        // Read before the reset below, which would make this return 0.
        long allPlayerTimeGame = session.getStatisticSession().getGameSessionTime();
        session.getStatisticSession().setStartSessionTime(nowTime);
        session.getStatisticSession().setStartGameSessionTime(0);
        AsyncScheduler.run(() -> {
            // The server id is looked up through the service instance when the task runs, not when
            // the call is made.
            SQL.getSlaveJooq().execute("INSERT INTO `sessions`(`player_id`,`server_type`,`map`,`session_time`,`game_time`,`online`,`die`) VALUES (?,?,?,?,?,?,?)",
                    session.getId(), FeatureStatisticService.getInstance().getServerService().getServer(ServerUtils.CURRENT_SERVER_NAME).getId(), mapName,
                    allPlayerTimeSession, allPlayerTimeGame, online, die);
        });
    }
}

/*
 * Collects anti-cheat failures per check and client version and writes them to the statistics
 * table every ten minutes. The NoCheatPlus and Matrix hooks call onViolation, which groups
 * failures into AntiCheatCheck entries. Quit events and each push fill VersionInfo sets with the
 * sessions seen per version. A push swaps both maps for empty ones, so later events start a new
 * interval while the old data is inserted on an async task.
 */
package net.drasavel.bukkit.service.statistic.anticheatstatistic;

import static org.jooq.impl.DSL.field;
import static org.jooq.impl.DSL.table;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.BukkitServerService;
import net.drasavel.core.api.DatabaseCleanupService;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServerUtils;
import net.drasavel.core.util.Try;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.jooq.DSLContext;
import org.jooq.InsertValuesStep8;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AntiCheatStatisticService implements Listener {

    private static final Logger log = Logger.getLogger(AntiCheatStatisticService.class.getName());


    @Autowired
    private BukkitServerService serverService;

    @Autowired
    private DatabaseCleanupService databaseCleanupService;


    /**
     * Keyed by anti-cheat, check name and client version joined with underscores; replaced with a
     * new map on each push.
     */
    private Map<String, AntiCheatCheck> checkMap = new HashMap<>();

    /**
     * Per client version, the ids of tracked sessions seen during the current interval, used for
     * the player_online column.
     */
    private Map<Integer, VersionInfo> versionMap = new HashMap<>();

    private List<String> notCheckedReasons = new ArrayList<>();

    private int ncpHookId;

    @PostConstruct
    public void onEnable() {

        // Rows older than seven days are removed by the shared cleanup job on the slave database.
        databaseCleanupService.addSlaveCleanupQuery("delete from anticheat_statistics where time < now() - interval 7 day");

        notCheckedReasons = new ArrayList<>(Arrays.asList(
                "BLOCKBREAK_DIRECTION",
                "MOVING_SURVIVAlFLY",
                "INVENTORY_INVENTORYMOVE",
                "BLOCKPLACE_AGAINIST",
                "BLOCKPLACE_NOSWING"
        ));

        // Each hook is set up inside its own Try.ignore, so a failure in one does not stop the
        // other hook or the timer.
        Try.ignore(() -> {
            if (Bukkit.getPluginManager().getPlugin(Constants.NO_CHEAT_PLUS) != null) {
                log.info("Регистрируем " + Constants.NO_CHEAT_PLUS + " хук.");
                ncpHookId = NoCheatPlusHook.init(this);
            }
        });

        Try.ignore(() -> {
            if (Bukkit.getPluginManager().getPlugin(Constants.MATRIX) != null) {
                log.info("Регистрируем " + Constants.MATRIX + " хук.");
                BukkitUtils.registerEvents(new MatrixEvents(this));
            }
        });

        Scheduler.timer(this::pushStatistics, 10, 10, TimeUnit.MINUTES);

    }

    private void pushStatistics() {

        // The old entries are handed to the async task, and violations reported after the new map
        // is assigned go into the next interval.
        Collection<AntiCheatCheck> checks = checkMap.values();
        checkMap = new HashMap<>();

        Map<Integer, VersionInfo> versionMap = this.versionMap;
        this.versionMap = new HashMap<>();

        log.info("DEBUG: Отправляем статистику об античитах:");
        log.info("DEBUG:   versionMap before: " + versionMap);

        // Adding the sessions still online means player_online counts both quitters and current
        // players; the set drops repeats, so 3 quitters plus 5 online on one version give 8.
        for (Session session : Session.getSessions()) {
            if (!isTracked(session))
                continue;
            versionMap.computeIfAbsent(session.getVersion(), VersionInfo::new).getOnlineSinceLastPush().add(session.getId());
        }

        AsyncScheduler.run(() -> {
            DSLContext create = SQL.getSlaveJooq();

            log.info("DEBUG:   checks: " + checks);
            log.info("DEBUG:   versionMap after: " + versionMap);

            LocalDateTime now = LocalDateTime.now();
            int serverId = serverService.getServer(ServerUtils.CURRENT_SERVER_NAME).getId();

            // One multi-row insert with a row per check; all rows of a push share the same time
            // and server id.
            InsertValuesStep8 insert = create.insertInto(
                    table(Constants.ANTICHEAT_STATISTICS),
                    field("server_id"),
                    field("anticheat"),
                    field("check_name"),
                    field("version"),
                    field("action_count"),
                    field("player_count"),
                    field("player_online"),
                    field("time")
            );

            for (AntiCheatCheck check : checks) {
                // A failing row is logged and skipped, so the other checks are still written.
                try {
                    int online = 0;
                    VersionInfo info = versionMap.get(check.getVersion());
                    if (info != null) {
                        online = info.getOnlineSinceLastPush().size();
                    }
                    insert.values(serverId, check.getAntiCheat(), check.getCheck(), check.getVersion(), check.getCounter(), check.getPlayers().size(), online, now);
                } catch (Exception e) {
                    log.severe("Ошибка в цикле при обработке check: " + check);
                    e.printStackTrace();
                }
            }

            // With no checks there are no rows, so no query is sent.
            if (!checks.isEmpty()) {
                insert.execute();
            }
        });
    }

    /**
     * Example: Matrix, check X and version 47 give the key Matrix_X_47, so later failures with the
     * same three values update one entry.
     */
    public void onViolation(String antiCheat, String checkName, Session session) {

        if (!isTracked(session))
            return;

        int version = session.getVersion();

        String checkKey = antiCheat + "_" + checkName + "_" + version;
        AntiCheatCheck check = checkMap.computeIfAbsent(
                checkKey,
                (key) -> new AntiCheatCheck(antiCheat, checkName, version)
        );
        check.onViolation(session);

    }

    @EventHandler
    public void on(PlayerQuitEvent event) {
        // The quitting player is recorded in the current interval, so they still count as online
        // at the next push.
        Session user = Session.getSession(event.getPlayer());
        if (!isTracked(user))
            return;
        VersionInfo info = versionMap.computeIfAbsent(user.getVersion(), VersionInfo::new);
        info.getOnlineSinceLastPush().add(user.getId());
        log.info("DEBUG: add to version map: " + user);
    }

    // Only sessions that started more than 10 seconds ago are counted
    public boolean isTracked(Session session) {
        // A session started exactly 10000 ms ago gives 10000, which is not greater than 10000, so
        // it is not yet tracked.
        long timeLeft =  System.currentTimeMillis() - session.getStatisticSession().getStartSessionTime();
        return timeLeft > 10000;
    }
}

/*
 * Buffers feature-use events per player in memory and writes them to the statistic_feature table
 * in batches, along with one adoption-percentage row per feature. Callers reach it through
 * saveFeatureStatistic, either directly or through the static Statistic helpers, which use the
 * instance stored at startup. A flush runs when the buffer reaches 250 entries, and again at
 * shutdown. Command messages are recorded when they match a name loaded from feature_commands.
 * Each join adds the player's id to the list that serves as the percentage's denominator. Grouping
 * runs on the calling thread, and every database write is handed to AsyncScheduler.
 */
package net.drasavel.bukkit.service.statistic.featurestatistic;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.BukkitServer;
import net.drasavel.core.api.BukkitServerService;
import net.drasavel.core.api.DatabaseCleanupService;
import net.drasavel.core.api.ReloadableService;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.jooq.InsertValuesStep5;
import org.jooq.Record;
import org.jooq.impl.DSL;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class FeatureStatisticService implements ReloadableService, Listener {
    private static final Logger log = Logger.getLogger(FeatureStatisticService.class.getName());

    @Autowired
    private BukkitServerService serverService;
    @Autowired
    private DatabaseCleanupService databaseCleanupService;

    /**
     * Null until onFirstEnable runs; Statistic's helpers dereference it, so they must not be
     * called before then.
     */
    private static FeatureStatisticService instance;

    /**
     * Lowercased command names from feature_commands, synchronized because reload refills it from
     * an async task while event handlers read it.
     */
    private final List<String> commandsFeatures = Collections.synchronizedList(new ArrayList<>());

    /**
     * Number of buffered entries that triggers a flush from saveFeatureStatistic.
     */
    private final static int bufferSize = 250;


    /**
     * Pending uses not yet written; any flush that finds entries drains it completely.
     */
    private final List<UsedFeature> usedFeatures = Collections.synchronizedList(new ArrayList<>());
    /**
     * Distinct session ids seen on join; the shown code only adds to it, and its size is the
     * denominator of every percent_use value.
     */
    private final List<Integer> joinedPlayers = new ArrayList<>();

    @PostConstruct
    public void onFirstEnable() {
        instance = this;

        // Retention rules: feature rows and command rows older than 60 days and session rows older
        // than 180 days go on the slave cleanup list, and pastebin rows older than 30 days go on
        // the other list.
        databaseCleanupService.addSlaveCleanupQuery("DELETE  FROM `statistic_feature` WHERE `date` < (NOW() - INTERVAL 60 DAY);");
        databaseCleanupService.addSlaveCleanupQuery("DELETE  FROM `statistic_feature_command` WHERE `date` < (NOW() - INTERVAL 60 DAY);");
        databaseCleanupService.addSlaveCleanupQuery("DELETE  FROM `sessions` WHERE `date` < (NOW() - INTERVAL 180 DAY);");
        databaseCleanupService.addCleanupQuery("DELETE  FROM `pastebin` WHERE `time` < (NOW() - INTERVAL 30 DAY);");

        this.reload();
    }

    @Override
    public void reload() {
        // Cleared at once, so until the async load finishes, isFeatureCommand returns false for
        // every command.
        commandsFeatures.clear();
        AsyncScheduler.run(() -> {
            List<String> loaded = new ArrayList<>();
            SQL.getSlaveJooq().fetch("SELECT `command` FROM `feature_commands`")
                    .forEach(record -> loaded.add(record.get("command", String.class).toLowerCase()));
            // contains locks the same monitor, so readers never see the list between clear and
            // addAll.
            synchronized (commandsFeatures) {
                commandsFeatures.clear();
                commandsFeatures.addAll(loaded);
            }
        });
    }

    public void saveFeatureStatistic(int player_id, String feature, String serverName, String map) {
        final BukkitServer server = serverService.getServer(serverName);

        // An unknown server name aborts before anything is buffered.
        if (server == null)
            throw new IllegalStateException("не найден сервер с именем " + serverName);

        usedFeatures.add(new UsedFeature(player_id, feature, server.getId(), map));

        // The grouping pass runs on this caller's thread; only its inserts are handed off.
        if (usedFeatures.size() >= bufferSize) {
            pushFeatureStatistics();
        }
    }

    public void saveFeatureStatistic(int player_id, String feature, String map) {
        saveFeatureStatistic(player_id, feature, ServerUtils.CURRENT_SERVER_NAME, map);
    }

    /**
     * Defaults to the current server and the map name "world".
     */
    public void saveFeatureStatistic(int player_id, String feature) {
        saveFeatureStatistic(player_id, feature, ServerUtils.CURRENT_SERVER_NAME, "world");
    }

    public void pushFeatureStatistics() {
        log.info("Сохраняем статистику использованных фич, количество: " + usedFeatures.size());

        try {
            // With an empty buffer nothing is written; the log line above still reports 0.
            if (usedFeatures.isEmpty()) return;

            // Snapshot of the raw entries, taken before the loop below consumes the buffer; the
            // batch insert writes this snapshot.
            UsedFeature[] array = usedFeatures.toArray(new UsedFeature[0]);

            // Each pass removes every entry for the head's feature, so the loop runs once per
            // distinct feature.
            while (usedFeatures.size() > 0) {
                UsedFeature usedFeature = usedFeatures.get(0);
                // Drops the head and all repeats by the same player so the count below does not
                // include them.
                usedFeatures.removeIf(itUsedFeature -> itUsedFeature.getFeature().equals(usedFeature.getFeature()) && itUsedFeature.getPlayerId() == usedFeature.getPlayerId());
                // Counts the distinct players left for this feature and adds one for the head's player.
                // Example: head player plus two other players gives 3.
                long countUniquePlayer = usedFeatures.stream().filter(itUsedFeature -> itUsedFeature.getFeature().equals(usedFeature.getFeature())).mapToInt(UsedFeature::getPlayerId).distinct().count() + 1;
                usedFeatures.removeIf(itUsedFeature -> itUsedFeature.getFeature().equals(usedFeature.getFeature()));
                // With no joined players the division below would be by zero, so no percentage row
                // is written, but the buffer is still drained.
                if (joinedPlayers.isEmpty()) continue;

                // Truncating integer percentage: 3 unique players over 12 joined ids gives
                // 100*3/12 = 25.
                final int percent = (int) ((100 * countUniquePlayer) / joinedPlayers.size());

                // the percentage is stored in the map column
                AsyncScheduler.run(() -> {
                    InsertValuesStep5<Record, Object, Object, Object, Object, Object> insertData =
                            SQL.getSlaveJooq().insertInto(DSL.table("statistic_feature"),
                                    DSL.field("player_id"),
                                    DSL.field("feature"),
                                    DSL.field("server_type"),
                                    DSL.field("map"),
                                    DSL.field("date"));

                    // Player id 0 and the .percent_use suffix set these rows apart; the date is
                    // the head entry's creation time.
                    insertData = insertData.values(
                            0,
                            usedFeature.getFeature() + ".percent_use",
                            usedFeature.getServerType(),
                            percent,
                            new Timestamp(usedFeature.getDate()));


                    insertData.execute();
                });
            }

            // One multi-row insert holds every snapshot entry with its own player, server, map and
            // creation time.
            AsyncScheduler.run(() -> {
                InsertValuesStep5<Record, Object, Object, Object, Object, Object> insertData =
                        SQL.getSlaveJooq().insertInto(DSL.table("statistic_feature"),
                                DSL.field("player_id"),
                                DSL.field("feature"),
                                DSL.field("server_type"),
                                DSL.field("map"),
                                DSL.field("date"));

                for (UsedFeature usedFeature : array) {

                    insertData = insertData.values(
                            usedFeature.getPlayerId(),
                            usedFeature.getFeature(),
                            usedFeature.getServerType(),
                            usedFeature.getMap(),
                            new Timestamp(usedFeature.getDate()));
                }

                insertData.execute();
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @PreDestroy
    public void onDisable() {
        // Final flush, so buffered uses are handed to the async writer before the bean is
        // destroyed.
        pushFeatureStatistics();
    }

    public boolean isFeatureCommand(String command) {
        // Exact match against the lowercased names.
        return commandsFeatures.contains(command);
    }

    @EventHandler
    public void on(PlayerJoinEvent event) {
        Session session = Session.getSession(event.getPlayer());
        // Called for its side effect: creates the session's StatisticSession metadata if absent,
        // which starts its session clock.
        StatisticSession.get(session);

        // The contains check keeps each id once, so rejoins do not inflate the denominator.
        if (!joinedPlayers.contains(session.getId())) {
            joinedPlayers.add(session.getId());
        }
    }

    @EventHandler
    public void onPlayerSendCommand(PlayerCommandPreprocessEvent e) {
        // getMessage is the full typed line, leading slash and arguments included, so a stored
        // name must equal all of it.
        String command = e.getMessage();

        if (Statistic.isFeatureCommand(command)) {
            // The message itself becomes the feature name, and the map is the player's current
            // world.
            Statistic.sendFeatureStatistic(Session.getSession(e.getPlayer()), command);
        }
    }

    public BukkitServerService getServerService() {
        return serverService;
    }

    public static FeatureStatisticService getInstance() {
        return instance;
    }

    /**
     * Immutable record of one use, stamped with its creation time in milliseconds.
     */
    private static class UsedFeature {
        private final int player_id;
        private final String feature;
        private final int server_type;
        private final String map;
        private final long date;

        private UsedFeature(int player_id, String feature, int server_type, String map) {
            this.player_id = player_id;
            this.feature = feature;
            this.server_type = server_type;
            this.map = map;
            this.date = System.currentTimeMillis();
        }

        @Override
        public String toString() {
            return "UsedFeature{" +
                    "player_id=" + player_id +
                    ", feature=" + feature +
                    ", map='" + map +
                    ", date='" + date +
                    ", server_type='" + server_type + '\'' +
                    '}';
        }

        public int getPlayerId() {
            return player_id;
        }

        public String getFeature() {
            return feature;
        }

        public int getServerType() {
            return server_type;
        }

        public String getMap() {
            return map;
        }

        public long getDate() {
            return date;
        }
    }
}

/*
 * Counts per-player statistics, writing each change asynchronously to the all-time and daily
 * tables while caching each player's all-time values. Statistic names map to ids once per process,
 * and the mapping is never dropped. addStatistic and setStatistic share a player's cached map and
 * guard it with its monitor. The cleanup query registered at start deletes daily rows older than
 * the 30 days the views need.
 */
package net.drasavel.core.service.statistics;

import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.LoadingCache;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.DatabaseCleanupService;
import net.drasavel.core.api.InitBeforeAll;
import net.drasavel.core.api.SQL;
import net.drasavel.core.api.StatisticService;

import org.jooq.Record;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Statistics are named in `statistics` (a new name gets a row). All-time values live in
 * `player_statistics`; each change is also added to the day's share in `player_statistics_daily`,
 * from which the views `player_statistics_7d` and `player_statistics_30d` sum the last days.
 */
@Service
@InitBeforeAll
public class DefaultStatisticService implements StatisticService {

    private static DefaultStatisticService instance;

    @Autowired
    private DatabaseCleanupService cleanupService;

    private final Map<String, Integer> ids = new ConcurrentHashMap<>();
    /** Player id to statistic id to all-time value. */
    private final LoadingCache<Integer, Map<Integer, Long>> values = Caffeine.newBuilder()
            .expireAfterAccess(10, TimeUnit.MINUTES)
            .build(this::loadValues);

    public DefaultStatisticService() {
        // The static instance is set in the constructor, before injection and onInit have run.
        instance = this;
    }

    public static DefaultStatisticService getInstance() {
        return instance;
    }

    @PostConstruct
    public void onInit() {
        cleanupService.addCleanupQuery("DELETE FROM `player_statistics_daily` WHERE `day` < CURDATE() - INTERVAL 30 DAY");
    }

    /** Adds delta to the player's value; the write runs asynchronously. */
    public void addStatistic(int playerId, String statisticName, long delta) {
        AsyncScheduler.run(() -> {
            int statisticId = getStatisticId(statisticName);
            // compute holds the key's lock while the rows are written, so two adds for one player
            // run one after the other. An uncached player is written to the database only, and
            // returning null keeps it uncached.
            values.asMap().compute(playerId, (id, playerValues) -> {
                write(playerId, statisticId, delta);
                if (playerValues != null) {
                    // Locked because setStatistic changes the same HashMap outside compute.
                    synchronized (playerValues) {
                        playerValues.merge(statisticId, delta, Long::sum);
                    }
                }
                return playerValues;
            });
        });
    }

    /** Sets the player's value; the difference to the old one counts for today. Asynchronous. */
    public void setStatistic(int playerId, String statisticName, long value) {
        AsyncScheduler.run(() -> {
            int statisticId = getStatisticId(statisticName);
            // Unlike add, set loads the player's values first, since it needs the old value to
            // find the delta.
            Map<Integer, Long> playerValues = values.get(playerId);
            long delta;
            synchronized (playerValues) {
                Long old = playerValues.put(statisticId, value);
                // For example, old 40 and new 50 give a delta of 10, which is added to the
                // all-time row and to today's row; with no old value the whole value counts.
                delta = value - (old == null ? 0 : old);
            }
            if (delta != 0) write(playerId, statisticId, delta);
        });
    }

    @Override
    public void removeCache(int playerId) {
        values.invalidate(playerId);
    }

    private void write(int playerId, int statisticId, long delta) {
        // Each upsert adds delta to an existing row or creates one holding delta, so both tables
        // grow by the same amount.
        SQL.getJooq().execute("INSERT INTO `player_statistics`(`player_id`, `statistic_id`, `value`) VALUES (?,?,?) " +
                "ON DUPLICATE KEY UPDATE `value` = `value` + VALUES(`value`)", playerId, statisticId, delta);
        SQL.getJooq().execute("INSERT INTO `player_statistics_daily`(`player_id`, `statistic_id`, `day`, `value`) VALUES (?,?,CURDATE(),?) " +
                "ON DUPLICATE KEY UPDATE `value` = `value` + VALUES(`value`)", playerId, statisticId, delta);
    }

    private Map<Integer, Long> loadValues(int playerId) {
        Map<Integer, Long> playerValues = new HashMap<>();
        SQL.getJooq().fetch("SELECT `statistic_id`, `value` FROM `player_statistics` WHERE `player_id`=?", playerId)
                .forEach(record -> playerValues.put(record.get("statistic_id", int.class), record.get("value", long.class)));
        return playerValues;
    }

    private int getStatisticId(String name) {
        return ids.computeIfAbsent(name, key -> {
            Record record = SQL.getJooq().fetchOne("SELECT `id` FROM `statistics` WHERE `name`=?", key);
            if (record == null) {
                // INSERT IGNORE lets a concurrent insert of the same name win without an error;
                // the id is read back either way.
                SQL.getJooq().execute("INSERT IGNORE INTO `statistics`(`name`) VALUES (?)", key);
                record = SQL.getJooq().fetchOne("SELECT `id` FROM `statistics` WHERE `name`=?", key);
            }
            return record.get("id", int.class);
        });
    }
}

/*
 * Keeps two sets of SQL cleanup statements, one for the main database and one for the slave
 * database, and runs them on the async scheduler. A statement that is new to its set runs once
 * right away. A repeating timer then reruns every stored statement of both sets, and a failure is
 * only logged.
 */
package net.drasavel.core.service.cleanup;

import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.DatabaseCleanupService;
import net.drasavel.core.api.SQL;

import org.jooq.DSLContext;
import org.springframework.stereotype.Service;

/**
 * Each statement runs once when it is first added and then with all the others every six hours.
 */
@Service
public class DefaultDatabaseCleanupService implements DatabaseCleanupService {

    private static final Logger log = Logger.getLogger(DefaultDatabaseCleanupService.class.getName());

    /**
     * Duplicates are ignored: re-adding the same text neither stores it again nor runs it again.
     */
    private final Set<String> queries = ConcurrentHashMap.newKeySet();
    private final Set<String> slaveQueries = ConcurrentHashMap.newKeySet();
    private ScheduledFuture<?> timer;

    @PostConstruct
    public void onInit() {
        // The first pass comes six hours after start, then one every six hours, with main
        // statements before slave ones.
        timer = AsyncScheduler.timer(() -> {
            queries.forEach(sql -> execute(SQL.getJooq(), sql));
            slaveQueries.forEach(sql -> execute(SQL.getSlaveJooq(), sql));
        }, 6, 6, TimeUnit.HOURS);
    }

    @PreDestroy
    public void onDisable() {
        AsyncScheduler.cancel(timer);
    }

    @Override
    public void addCleanupQuery(String sql) {
        // Only the call that actually inserts the text schedules the immediate run; add returns
        // false for text already present.
        if (queries.add(sql)) AsyncScheduler.run(() -> execute(SQL.getJooq(), sql));
    }

    @Override
    public void addSlaveCleanupQuery(String sql) {
        if (slaveQueries.add(sql)) AsyncScheduler.run(() -> execute(SQL.getSlaveJooq(), sql));
    }

    private void execute(DSLContext context, String sql) {
        try {
            int deleted = context.execute(sql);
            // Logs only when rows were affected. A failing statement is logged and caught, so it
            // does not stop the rest of the pass.
            if (deleted > 0) log.info("Очистка базы: " + sql + " удалено строк: " + deleted);
        } catch (Exception e) {
            log.warning("Ошибка очистки базы " + sql + ": " + e);
        }
    }
}

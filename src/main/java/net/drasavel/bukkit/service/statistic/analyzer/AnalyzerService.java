/*
 * Debugging listener that logs cancelled chat messages and commands as well as world changes,
 * saves player statistics on quit, and starts two reporters at startup. The timings reporter
 * starts as soon as the bean's properties are set. The listener registration reporter starts ten
 * seconds later through the scheduler.
 */
package net.drasavel.bukkit.service.statistic.analyzer;

import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.statistic.featurestatistic.Statistic;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.ServerUtils;

import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.event.player.PlayerChangedWorldEvent;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.stereotype.Service;

/**
 * Служба для отладки эвентов и прочих мелочей
 * (сейчас логгируются отмененные сообщения/команды)
 */
@Service
public class AnalyzerService implements InitializingBean, Listener {

    private static final Logger log = Logger.getLogger(AnalyzerService.class.getName());

    @Override
    public void afterPropertiesSet() throws Exception {
        registerTimingsReporter();
        // The hooks are installed only after this delay, so listeners registered before it are not
        // reported one by one, though they still count in later totals.
        Scheduler.later(this::registerListenerReporter, 10L, TimeUnit.SECONDS);
    }

    private void registerListenerReporter() {
        log.info("Запускаем логгирование регистраций Listener'ов");
        ListenerRegisterAutoReporter reporter = new ListenerRegisterAutoReporter();
        reporter.init();
    }

    private void registerTimingsReporter() {
        TimingsAutoReporter reporter = new TimingsAutoReporter();
        reporter.init();
    }

    /**
     * MONITOR runs after all other priorities, so a cancellation by any earlier handler is visible
     * here.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void on(PlayerCommandPreprocessEvent event) {
        if (event.isCancelled()) {
            log.info("Отменена команда " + event.getPlayer().getName() + ": " + event.getMessage());
        }
    }

    /**
     * Runs at HIGHEST, so it reports cancellations made by handlers from LOWEST up to HIGHEST.
     */
    @EventHandler(priority = EventPriority.HIGHEST)
    public void on(AsyncPlayerChatEvent event) {
        if (event.isCancelled()) {
            log.info("Отменено сообщение " + event.getPlayer().getName() + ": " + event.getMessage());
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void on(PlayerChangedWorldEvent event) {
        log.info(String.format("Игрок %s переместился из мира %s в мир %s",
                event.getPlayer().getName(), event.getFrom().getName(), event.getPlayer().getWorld().getName()));
    }

    @EventHandler (priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onPlayerQuit(PlayerQuitEvent event) {
        Session session = Session.getSession(event.getPlayer());
        // Records the quitting session against this server's name and the current online count,
        // with false as the last argument.
        Statistic.saveStatistic(session, ServerUtils.CURRENT_SERVER_NAME, Bukkit.getOnlinePlayers().size(),false);
    }
}

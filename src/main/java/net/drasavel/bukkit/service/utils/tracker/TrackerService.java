package net.drasavel.bukkit.service.utils.tracker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.bukkit.util.Scheduler;

import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.scheduler.BukkitTask;
import org.springframework.stereotype.Service;

/**
 * Tells registered trackers where players go. Every tick each online session's location is
 * compared with the one last reported to each tracker; a tracker hears of a move once the player
 * is its distance in blocks away from that point or in another world. The first report after join
 * has a null old location.
 */
@Service
public class TrackerService implements Listener {

    /**
     * Used on the main thread only.
     */
    private final Map<TrackerPlayer, Tracker> trackers = new LinkedHashMap<>();

    private BukkitTask task;

    @PostConstruct
    public void onEnable() {
        task = Scheduler.timer(this::update, 1, 1);
    }

    @PreDestroy
    public void onDisable() {
        BukkitUtils.cancelTask(task);
    }

    /**
     * Returns the given tracker, which unregisterTracker takes.
     */
    public TrackerPlayer registerTracker(int distance, TrackerPlayer trackerPlayer) {
        trackers.put(trackerPlayer, new Tracker(distance, trackerPlayer));
        return trackerPlayer;
    }

    public void unregisterTracker(TrackerPlayer trackerPlayer) {
        trackers.remove(trackerPlayer);
    }

    private void update() {
        for (Session session : Session.getSessions()) {
            Location location = session.getPlayer().getLocation();
            // A tracker may unregister itself from its callback.
            for (Tracker tracker : new ArrayList<>(trackers.values())) {
                tracker.check(session, location);
            }
        }
    }

    /**
     * After the next join the trackers get a null old location again.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void on(PlayerQuitEvent event) {
        Session session = Session.getSession(event.getPlayer());
        trackers.values().forEach(tracker -> tracker.locations.remove(session));
    }

    private static class Tracker {
        private final double distanceSquared;
        private final TrackerPlayer trackerPlayer;
        private final Map<Session, Location> locations = new HashMap<>();

        private Tracker(int distance, TrackerPlayer trackerPlayer) {
            this.distanceSquared = (double) distance * distance;
            this.trackerPlayer = trackerPlayer;
        }

        private void check(Session session, Location location) {
            Location old = locations.get(session);
            if (old != null && old.getWorld().equals(location.getWorld()) && old.distanceSquared(location) < distanceSquared) {
                return;
            }
            locations.put(session, location);
            trackerPlayer.onMove(session, old, location);
        }
    }
}

/*
 * Drives all tracks from one repeating scheduler task that the first playTrack starts and that
 * stops once no tracks are left, after which playTrack starts a new one.
 */
package net.drasavel.bukkit.service.utils.midiplayer;

import java.util.ArrayList;
import java.util.List;

import net.drasavel.bukkit.service.utils.midiplayer.track.BaseTrack;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/**
 * Plays the tracks it is given on the server's ticks, each from its start, until it ends or is
 * removed.
 */
public class MusicPlayer {

    private static final long TICK_MILLIS = 50;

    private final Plugin plugin;
    private final BukkitScheduler scheduler;
    private final List<BaseTrack> tracks = new ArrayList<>();
    private BukkitTask task;

    public MusicPlayer(Plugin plugin, BukkitScheduler scheduler) {
        this.plugin = plugin;
        this.scheduler = scheduler;
    }

    public void playTrack(BaseTrack track) {
        tracks.add(track);
        if (task == null) {
            // Runs every tick (period 1), and each tick advances the tracks by 50 ms, matching 20
            // ticks per second.
            task = scheduler.runTaskTimer(plugin, this::tick, 0, 1);
        }
    }

    public void removeTrack(BaseTrack track) {
        track.finish();
        tracks.remove(track);
    }

    public void stop() {
        tracks.forEach(BaseTrack::finish);
        tracks.clear();
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private void tick() {
        tracks.forEach(track -> track.play(TICK_MILLIS));
        // Tracks that finish during this tick are dropped before the empty check, so the task is
        // cancelled on the same tick the last track ends.
        tracks.removeIf(BaseTrack::isFinished);
        if (tracks.isEmpty()) {
            stop();
        }
    }
}

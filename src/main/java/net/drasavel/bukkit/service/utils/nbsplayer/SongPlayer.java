/*
 * Runs a Bukkit timer every server tick while playing, converting the song's speed into song ticks
 * and handing each song tick to playTick for every player. The end of the song either pauses
 * playback or destroys the player, depending on autoDestroy. After destroy, setPlaying never
 * starts a timer again.
 */
package net.drasavel.bukkit.service.utils.nbsplayer;

import java.util.HashSet;
import java.util.Set;

import net.drasavel.bukkit.LibsPlugin;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.scheduler.BukkitTask;

/**
 * Plays a song's ticks at the song's speed to its players, on the server's ticks.
 */
public abstract class SongPlayer {

    protected final Song song;
    private final Set<Player> players = new HashSet<>();
    private boolean playing;
    private boolean autoDestroy;
    private boolean destroyed;
    /**
     * Starts at -1 so the first advance plays tick 0.
     */
    private int tick = -1;
    /**
     * Fraction of a song tick carried between server ticks.
     */
    private float due;
    private BukkitTask task;

    public SongPlayer(Song song) {
        this.song = song;
    }

    public void addPlayer(Player player) {
        players.add(player);
    }

    public void setAutoDestroy(boolean autoDestroy) {
        this.autoDestroy = autoDestroy;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
        // Only one timer exists at a time; a paused player keeps its timer and simply skips work.
        if (playing && task == null && !destroyed) {
            task = Bukkit.getScheduler().runTaskTimer(LibsPlugin.getInstance(), this::nextTick, 0, 1);
        }
    }

    public void destroy() {
        destroyed = true;
        playing = false;
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    private void nextTick() {
        // While paused, nothing is added to due, so playback resumes at the same place.
        if (!playing) return;
        // a server tick is 1/20 s, so a song of speed 10 moves one tick every second server tick
        for (due += song.getSpeed() / 20.0F; due >= 1.0F; due -= 1.0F) {
            // Past the last tick the position resets to -1, so the next play starts from the
            // beginning; the leftover due is kept.
            if (++tick > song.getLength()) {
                tick = -1;
                if (autoDestroy) {
                    destroy();
                } else {
                    playing = false;
                }
                return;
            }
            // A song of speed 30 adds 1.5 per server tick, so server ticks alternately play one
            // and two song ticks.
            players.forEach(player -> playTick(player, tick));
        }
    }

    protected abstract void playTick(Player player, int tick);
}

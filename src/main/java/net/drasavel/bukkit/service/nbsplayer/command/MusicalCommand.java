/*
 * Base for player-only commands that show a title and play a sound, then start a song for the
 * sender. The song is looked up once after Spring injection, from the command name plus ".nbs",
 * and is reused on every run. Each run replaces the song player stored in the sender's session
 * under one metadata key, so a new run stops the one started before it.
 */
package net.drasavel.bukkit.service.nbsplayer.command;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.CommandEvent;
import net.drasavel.bukkit.service.nbsplayer.NBSPlayerService;
import net.drasavel.bukkit.service.nbsplayer.RadioSongPlayer;
import net.drasavel.bukkit.service.nbsplayer.Song;
import net.drasavel.bukkit.service.nbsplayer.SongPlayer;
import net.drasavel.bukkit.util.PlayerUtils;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.springframework.beans.factory.annotation.Autowired;

public abstract class MusicalCommand extends BukkitCommand {
    @Autowired
    private NBSPlayerService nBSPlayerService;
    private Song song;

    public MusicalCommand(String name, String... aliases) {
        super(name, null, aliases);
    }

    @PostConstruct
    public void init() {
        // Runs after nBSPlayerService is injected. A null result is kept, and later runs then give
        // only the title and sound.
        this.song = this.nBSPlayerService.getSong(this.getName() + ".nbs");
    }

    @Override
    public void execute(CommandEvent event) {
        // Runs before any session or player access, since everything below needs a player sender.
        event.requireSenderPlayer();
        PlayerUtils.sendTitleKey(event.getSession(), "command_title." + this.getName());
        event.getPlayer().playSound(event.getPlayer().getLocation(), Sound.ENTITY_WITHER_SPAWN, 0.5f, 2);
        // The 30-tick delay (1.5 seconds at the normal 20 ticks per second) lets the title and
        // wither sound play before the music starts. The task runs on the main server thread.
        Bukkit.getScheduler().scheduleSyncDelayedTask(LibsPlugin.getInstance(), () -> {
            if (this.song != null) {
                // The old player is taken out of the session and destroyed before the new one is
                // created, so two songs never run under the same key.
                SongPlayer songPlayer = (SongPlayer)event.getSession().removeMetadata("nbs_songPlayer");
                if (songPlayer != null) {
                    songPlayer.destroy();
                }
                songPlayer = new RadioSongPlayer(this.song);
                songPlayer.addPlayer(event.getPlayer());
                songPlayer.setAutoDestroy(true);
                songPlayer.setPlaying(true);
                // Stores the new player so the next run, from this or any other musical command,
                // can find and stop it.
                event.getSession().setMetadata("nbs_songPlayer", (Object)songPlayer);
            }
        }, 30L);
    }
}

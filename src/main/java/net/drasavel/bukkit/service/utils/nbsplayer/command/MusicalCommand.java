/*
 * Plays a song to the player who runs a subclass's command. Once Spring has injected the player
 * service, init loads the .nbs file named after the command. execute shows the command's title
 * with a wither-spawn sound, then starts the song 30 ticks later. If the file was missing, song is
 * null and only the title and sound happen.
 */
package net.drasavel.bukkit.service.utils.nbsplayer.command;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.utils.nbsplayer.NBSPlayerService;
import net.drasavel.bukkit.service.utils.nbsplayer.RadioSongPlayer;
import net.drasavel.bukkit.service.utils.nbsplayer.Song;
import net.drasavel.bukkit.service.utils.nbsplayer.SongPlayer;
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

        // A command named fix looks up fix.nbs.
        song = nBSPlayerService.getSong(getName() + ".nbs");
    }

    @Override
    public void execute(CommandEvent event) {

        event.requireSenderPlayer();

        PlayerUtils.sendTitleKey(event.getSession(), "command_title." + getName());
        event.getPlayer().playSound(event.getPlayer().getLocation(), Sound.ENTITY_WITHER_SPAWN, 0.5F, 2);

        Bukkit.getScheduler().scheduleSyncDelayedTask(LibsPlugin.getInstance(), () -> {
            if (song != null) {

                // Any earlier player is taken from the session and destroyed first, so a repeated
                // run does not leave the old song playing; the new player is stored under the same
                // key so the next run can stop it.
                SongPlayer songPlayer = (SongPlayer) event.getSession().removeMetadata("nbs_songPlayer");
                if (songPlayer != null) {
                    songPlayer.destroy();
                }

                songPlayer = new RadioSongPlayer(song);
                songPlayer.addPlayer(event.getPlayer());
                songPlayer.setAutoDestroy(true);
                songPlayer.setPlaying(true);
                event.getSession().setMetadata("nbs_songPlayer", songPlayer);
            }
        }, 30);
    }
}

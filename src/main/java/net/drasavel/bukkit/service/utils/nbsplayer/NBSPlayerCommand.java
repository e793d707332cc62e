/*
 * Handles the nbsplayer command and its aliases, with "play <track>" and "stop" for players only,
 * and is created only when an NBSPlayerService bean exists. Each session keeps at most one song
 * player, stored under the metadata key "nbs_songPlayer". Both play and stop remove and destroy
 * the old player before doing anything else. Tab completion offers the two subcommands first and
 * then the service's track names after "play".
 */
package net.drasavel.bukkit.service.utils.nbsplayer;

import java.util.ArrayList;
import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(NBSPlayerService.class)
@Component
public class NBSPlayerCommand extends BukkitCommand {

    private final NBSPlayerService nBSPlayerService;
    /**
     * A fixed list of subcommands that tab returns as is for the first argument.
     */
    private final ArrayList<String> arguments = new ArrayList<>(2);

    public NBSPlayerCommand(NBSPlayerService nBSPlayerService) {
        super("nbsplayer", "drasavel.libs.command.nbsplayer", "nbplayer", "nbpl", "music", "музыка");
        arguments.add("play");
        arguments.add("stop");
        this.nBSPlayerService = nBSPlayerService;
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        String[] args = event.getArgs();
        event.requireSenderPlayer();
        if (args.length == 1) {
            return arguments;
        } else if (args.length > 1 && args[0].equals("play")) {
            if (args.length == 2) {
                return nBSPlayerService.getTrackList();
            }
        }
        // Any other argument position gets no suggestions, for example a third argument after
        // "play" or anything after "stop".
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();
        // The sender is cast to Player below, so this check has to come first.
        event.requireSenderPlayer();

        Session session = Session.getSession(((Player) sender));
        Player p = session.getPlayer();

        if (args.length == 1) {

            if (args[0].equals("play")) {

                // A bare "play" has no track name, so the size check reports that two arguments
                // are required.
                event.requireSize(2);

            } else if (args[0].equals("stop")) {
                // Removing the metadata both detaches and returns the current player. "Stopped!"
                // is sent only when something was actually playing.
                SongPlayer songPlayer = (SongPlayer) session.removeMetadata("nbs_songPlayer");
                if (songPlayer != null) {
                    songPlayer.destroy();
                    sender.sendMessage("Stopped!");
                }
            }

        } else if (args.length == 2 && args[0].equals("play")) {

            Song song = nBSPlayerService.getSong(args[1]);
            if (song == null) {
                event.sendBadValue(args[1]);
                return;
            }
            // Any song already playing is destroyed first so that two players never run for the
            // same session.
            SongPlayer songPlayer = (SongPlayer) session.removeMetadata("nbs_songPlayer");
            if (songPlayer != null) {
                songPlayer.destroy();
            }
            // The listener is added and auto-destroy set before playback starts. The player is
            // stored last so that a later stop or play can find it.
            songPlayer = new RadioSongPlayer(song);
            songPlayer.addPlayer(p);
            songPlayer.setAutoDestroy(true);
            songPlayer.setPlaying(true);
            session.setMetadata("nbs_songPlayer", songPlayer);

            session.sendTranslation("nbplayer.star_sount");

        }
    }
}

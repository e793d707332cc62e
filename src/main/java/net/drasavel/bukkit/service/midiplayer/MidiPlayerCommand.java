/*
 * Provides the midiplayer command with its aliases, letting a player start or stop a MIDI track
 * for themselves. Tab completion offers "play" or "stop" first, then the service's track names
 * after "play". The per-player Session stores the running track under the "track" key, which links
 * play to a later stop. Play removes any track already stored there, so each player has at most
 * one track started through this command.
 */
package net.drasavel.bukkit.service.midiplayer;

import java.util.ArrayList;
import java.util.Collection;

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.CommandEvent;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.midiplayer.midiparser.NoteTrack;
import net.drasavel.bukkit.service.midiplayer.track.BaseTrack;
import net.drasavel.bukkit.service.midiplayer.track.PlayerTrack;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(MidiPlayerService.class)
@Component
public class MidiPlayerCommand extends BukkitCommand {

    private final MidiPlayerService midiPlayerService;
    /**
     * Fixed completions for the first argument, returned as-is from tab.
     */
    private final ArrayList<String> arguments = new ArrayList<>(2);

    public MidiPlayerCommand(MidiPlayerService midiPlayerService) {
        super("midiplayer", "drasavel.libs.command.midiplayer", "mplayer", "mpl");
        arguments.add("play");
        arguments.add("stop");
        this.midiPlayerService = midiPlayerService;
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();

        event.requireSenderPlayer();
        event.requirePermission("drasavel.libs.command.midiplayer");

        if (args.length == 1) {
            return arguments;
        } else if (args.length > 1) {
            if (args[0].equals("play")) {
                if (args.length == 2) {
                    return midiPlayerService.getTrackList();
                }
            }
        }

        // Nothing to suggest, e.g. a second argument after "stop" or a third after "play".
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();

        event.requireSenderPlayer();

        // The session keeps the "track" metadata between separate play and stop invocations.
        Session session = Session.getSession((Player) sender);

        if (args.length == 1) {
            if (args[0].equals("play")) {
                // "play" alone lacks the track name, so the event is asked to require two
                // arguments.
                event.requireSize(2);
            } else if (args[0].equals("stop")) {
                // Stop without a stored track does nothing and sends no message.
                BaseTrack track = session.getMetadata("track");
                if (track != null) {
                    midiPlayerService.getMusicPlayer().removeTrack(track);
                    sender.sendMessage("Stopped!");
                    // Clearing the key means a repeated stop, or the next play, finds no old track
                    // to remove.
                    session.removeMetadata("track");
                }
            }
        } else if (args.length == 2) {
            if(args[0].equals("play")) {
                // The name is the bare file name key from getTrackList, such as "song.mid".
                NoteTrack track = midiPlayerService.getTrack(args[1]);
                if (track == null) {
                    event.sendBadValue(args[1]);
                } else {
                    // Stop the previous track first, or it would keep playing with no session
                    // reference left to remove it.
                    BaseTrack previous = session.getMetadata("track");
                    if (previous != null) {
                        midiPlayerService.getMusicPlayer().removeTrack(previous);
                    }
                    PlayerTrack playerTrack = new PlayerTrack((Player) sender, track.getNotes());
                    // The session keeps this track so a later stop or play can remove it from the
                    // music player.
                    session.setMetadata("track", playerTrack);
                    midiPlayerService.getMusicPlayer().playTrack(playerTrack);
                    session.sendTranslation("nbplayer.star_sount");
                }
            }
        }
    }
}

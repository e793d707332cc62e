/*
 * Handles the midiplayer command for players: play with a track name starts that track for the
 * sender, and stop ends it. Tab completion offers the two subcommands first and then the track
 * names. Track lookup and playback go through MidiPlayerService and its MusicPlayer. The
 * PlayerTrack playing for a player is kept in that player's Session metadata under the key track,
 * which both subcommands read, so each session holds at most one track.
 */
package net.drasavel.bukkit.service.utils.midiplayer;

import java.util.ArrayList;
import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.utils.midiplayer.midiparser.NoteTrack;
import net.drasavel.bukkit.service.utils.midiplayer.track.BaseTrack;
import net.drasavel.bukkit.service.utils.midiplayer.track.PlayerTrack;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(MidiPlayerService.class)
@Component
public class MidiPlayerCommand extends BukkitCommand {

    private final MidiPlayerService midiPlayerService;
    /**
     * Fixed first-argument completions, filled once in the constructor and returned as is from
     * tab.
     */
    private final ArrayList<String> arguments = new ArrayList<>(2);

    public MidiPlayerCommand(MidiPlayerService midiPlayerService) {
        super("midiplayer", "drasavel.libs.command.midiplayer", "mplayer", "mpl");
        this.arguments.add("play");
        this.arguments.add("stop");
        this.midiPlayerService = midiPlayerService;
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        final String[] args = event.getArgs();
        event.getSender();
        event.requireSenderPlayer();
        event.requirePermission("drasavel.libs.command.midiplayer");
        // One argument completes the subcommand, and two arguments with play first complete the
        // track name. For example, typing mpl play and then a space gives args of length 2. Any
        // other input yields null.
        if (args.length == 1) {
            return arguments;
        } else if (args.length > 1 && args[0].equals("play") && args.length == 2) {
            return midiPlayerService.getTrackList();
        }
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        final String[] args = event.getArgs();
        final CommandSender sender = event.getSender();
        event.requireSenderPlayer();
        final Session session = Session.getSession((Player) sender);
        // A lone play has no track name, so it is left to requireSize(2); stop with no stored
        // track does nothing.
        if (args.length == 1) {
            if (args[0].equals("play")) {
                event.requireSize(2);
            } else if (args[0].equals("stop")) {
                BaseTrack track = (BaseTrack) session.getMetadata("track");
                if (track != null) {
                    midiPlayerService.getMusicPlayer().removeTrack(track);
                    sender.sendMessage("Stopped!");
                    session.removeMetadata("track");
                }
            }
        } else if (args.length == 2) {
            if (args[0].equals("play")) {
                NoteTrack track = midiPlayerService.getTrack(args[1]);
                if (track == null) {
                    event.sendBadValue(args[1]);
                } else {
                    // The old track is removed before the metadata is overwritten; otherwise
                    // nothing would keep a reference to it for a later stop.
                    BaseTrack previous = (BaseTrack) session.getMetadata("track");
                    if (previous != null) {
                        midiPlayerService.getMusicPlayer().removeTrack(previous);
                    }
                    PlayerTrack playerTrack = new PlayerTrack((Player) sender, track.getNotes());
                    session.setMetadata("track", playerTrack);
                    midiPlayerService.getMusicPlayer().playTrack(playerTrack);
                    session.sendTranslation("nbplayer.star_sount");
                }
            }
        }
    }
}

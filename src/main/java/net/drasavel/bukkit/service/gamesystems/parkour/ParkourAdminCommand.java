/*
 * Handles the administrator command that edits parkour tracks held by ParkourService: tab
 * completion walks the arguments in order (sub-command, then track name, then point index), and
 * execute dispatches on the first argument. Every sub-command but "create" first looks the track
 * up by name and stops with a not-found message if it is missing. Positions come from the sending
 * player's current location, so only players can run it.
 */
package net.drasavel.bukkit.service.gamesystems.parkour;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.annotation.Nullable;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.core.api.Message;

import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

/**
 * Spring only creates this command when a ParkourService bean exists, so the constructor injection
 * below can always be satisfied.
 */
@ConditionalOnBean(ParkourService.class)
@Component
public class ParkourAdminCommand extends BukkitCommand {
    /**
     * Sub-command names offered for the first argument; execute accepts exactly these six, and
     * anything else ends in sendArgumentNotFound.
     */
    public final List<String> editorArgs = Arrays.asList("create", "remove", "settop", "addpoint", "setpoint", "removepoint");
    private final ParkourService parkourService;

    public ParkourAdminCommand(ParkourService parkourService) {
        super("pkadmin", "drasavel.libs.command.pkadmin", "parkouradmin");
        this.parkourService = parkourService;
    }
    @Nullable
    @Override
    public Collection<String> tab(CommandEvent event) {
        // The suggestion list depends on how many arguments are typed so far: one gives
        // sub-commands, two gives every loaded track name, three gives valid point indices of the
        // named track.
        if(event.size() == 1) {
            if(!event.has(0,"create")) return editorArgs;
            else return null;
        }
        else if(event.size() == 2) {
            // Names come from the live track list, so a track created or removed a moment ago
            // shows up or disappears at once.
            return parkourService.getTracks().stream().map(ParkourTrack::getName).collect(Collectors.toList());
        }
        else if(event.size() == 3) {
            // An unknown track name at this stage yields no suggestions rather than an error.
            ParkourTrack track = parkourService.getParkourByName(event.arg(1));
            if(track != null) {
                // IntStream.range excludes its end, so a track with 3 points suggests 0, 1 and 2.
                return IntStream.range(0,track.getPoints().size()).mapToObj(String::valueOf).collect(Collectors.toList());
            }
            else return null;
        }
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        event.requireSenderPlayer();
        // A bare command sends only the usage message key and changes nothing.
        if(event.size() == 0) {
            event.getSender().sendMessage("key:parkour_command_args_admin");
            return;
        }
        // Every sub-command needs at least the sub-command and a track name, so this check runs
        // before any dispatch.
        event.requireSize(2);
        String name = event.arg(1);
        if(event.has(0, "create")) {

            event.requireSize(2);

            // Names must be unique, because every other sub-command and the player command find
            // tracks by the first name match.
            ParkourTrack track = parkourService.getParkourByName(event.arg(1));
            if(track != null) {
                event.sendValueAlreadyExists(name);
                return;
            }
            // The new track starts and gets its top display at the player's position;
            // ParkourService also writes it to the config.
            parkourService.createParkour(name, event.getPlayer().getLocation());

            event.getSender().sendMessage(Message.getTranslation("parkour_created", event.getSenderLang(), "{name}", name));
            return;
        }

        // The shared lookup for all editing sub-commands; a missing track stops here before any
        // branch runs.
        ParkourTrack track = parkourService.getParkourByName(event.arg(1));
        if(track == null) {
            event.sendValueNotFound(name);
            return;
        }
        if(event.has(0, "remove")) {
            parkourService.removeParkour(track);
            event.getSender().sendMessage(Message.getTranslation("parkour_remove", event.getSenderLang(), "{name}", name));
        }
        else if(event.has(0, "settop")) {
            track.setTopLoc(event.getPlayer().getLocation());
            event.getSender().sendMessage(Message.getTranslation("parkour_изменен", event.getSenderLang(), "{name}", name));
        }
        else if(event.has(0, "addpoint")) {
            track.addPoint(event.getPlayer().getLocation());
            event.getSender().sendMessage(Message.getTranslation("parkour_изменен", event.getSenderLang(), "{name}", name));
        }

        else if(event.has(0, "removepoint")) {
            // The point sub-commands need a third argument, the index as shown in tab completion.
            event.requireSize(3);
            int pos = event.parseInt(event.arg(2));
            int size = track.getPoints().size();
            // Valid indices run from 0 to size minus 1, so with 3 points only 0, 1 and 2 pass; the
            // index is then turned into the Point object that the track methods take.
            event.requireRange(pos, 0, size-1);
            track.removePoint(track.getPoints().get(pos));
            event.getSender().sendMessage(Message.getTranslation("parkour_изменен", event.getSenderLang(), "{name}", name));

        }
        else if(event.has(0, "setpoint")) {
            event.requireSize(3);
            int pos = event.parseInt(event.arg(2));
            int size = track.getPoints().size();
            event.requireRange(pos, 0, size-1);
            // Moves the chosen point to where the admin is standing, keeping its place in the
            // order.
            track.setPoint(track.getPoints().get(pos), event.getPlayer().getLocation());
            event.getSender().sendMessage(Message.getTranslation("parkour_изменен", event.getSenderLang(), "{name}", name));
        }
        else {
            event.sendArgumentNotFound();
        }
    }
}

/*
 * Handles the player-facing parkour command. With no arguments it opens the "parkours" menu that
 * ParkourService registers at startup; any other use needs the player to be in an active parkour
 * run, read from the session metadata through ParkourService. "check" or "checkpoint" returns the
 * player to the last checkpoint, "reset" or "restart" restarts the run and moves the player to the
 * start, and "leave" ends it.
 */
package net.drasavel.bukkit.service.gamesystems.parkour;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(ParkourService.class)
@Component
public class ParkourCommand extends BukkitCommand {

    private final ParkourService parkourService;
    private final GuiService guiService;
    /**
     * Only the short forms are suggested; execute also accepts "checkpoint", "reset" and
     * "restart".
     */
    private final List<String> userArgs = Arrays.asList("check", "leave");

    ParkourCommand(ParkourService parkourService, GuiService guiService) {
        super("parkour", null, "pk");
        this.parkourService = parkourService;
        this.guiService = guiService;
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        if (event.size() == 1) {
         return userArgs;
       }

        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        CommandSender sender = event.getSender();

        // The cast to Player a few lines down relies on this check having passed.
        event.requireSenderPlayer();
       if (event.size() == 0) {
            guiService.openGui(event.getSession(), "parkours");
            return;
        }
        Session session = Session.getSession((Player) sender);
        ParkourSession parkour = parkourService.getParkour(session);
        // Every sub-command acts on the running ParkourSession, so players who are not in a run
        // get a message instead.
        if (parkour == null) {
            session.sendTranslation("parkour_do_not_play");
            return;
        }
        if (event.has(0, "checkpoint", "check")) {
            parkour.checkpoint();
            return;
        }
        // The run state is reset first and the player is then teleported to the track's start
        // location.
        if (event.has(0, "reset", "restart")) {
            parkour.reset();
            session.getPlayer().teleport(parkour.getTrack().getStartLoc());
            return;
        }
        if (event.has(0, "leave")) {
            parkour.leave();
            return;
        }
        event.sendArgumentNotFound();
    }
}

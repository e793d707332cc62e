/*
 * Opens the shared component-versions menu for the player who runs the command, and tab completion
 * offers nothing. The menu is registered by VersionControlService, and the command only hands the
 * player's Session to the GUI service instead of building a menu itself.
 */
package net.drasavel.bukkit.service.server.versioncontrol;

import java.util.Collection;
import java.util.Collections;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.guisystem.service.DefaultNewGuiService;
import net.drasavel.bukkit.service.server.versioncontrol.gui.VersionsGui;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class VersionControlCommand extends BukkitCommand {

    @Autowired
    private VersionControlService versionControlService;

    public VersionControlCommand() {
        // Command label and the node string handed to the BukkitCommand base.
        super("versioncontrol", "drasavel.libs.command.versioncontrol");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        return Collections.emptyList();
    }

    @Override
    public void execute(CommandEvent event) {
        CommandSender sender = event.getSender();
        // The Player cast below relies on this call having rejected non-player senders.
        event.requireSenderPlayer();
        Player player = ((Player) sender);
        Session session = Session.getSession(player);
        DefaultNewGuiService.getInstance().openSingletonGui(session, VersionsGui.class);
    }
}

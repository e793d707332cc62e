/*
 * Opens the "settings" GUI for the sending player through GuiService, passing the player's
 * Session. Senders that are not players are stopped by requireSenderPlayer first.
 */
package net.drasavel.bukkit.service.defaultcommand.command.player.help;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;

import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class SettingsCommand extends BukkitCommand {


    /**
     * Spring injects this into the field after construction, so it cannot be used inside the
     * constructor.
     */
    @Autowired
    private GuiService guiService;

    public SettingsCommand() {
        super("settings", null, "настройки");
    }


    @Override
    public void execute(CommandEvent event) {
        CommandSender sender = event.getSender();
        event.requireSenderPlayer();

        Player player = (Player) sender;
        guiService.openGui(Session.getSession(player), "settings");
    }
}

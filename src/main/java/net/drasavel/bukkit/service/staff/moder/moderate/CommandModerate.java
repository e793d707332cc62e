/*
 * Command /moderate <player> looks up a player by name on an async task and opens the moderation
 * menu for them. The found id and name are handed to IndividualGuiModerate through the session's
 * "moderate" metadata, which that menu's constructor removes. The metadata must therefore be set
 * before reloadAndOpenGui runs, and each call sets it anew.
 */
package net.drasavel.bukkit.service.staff.moder.moderate;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.service.staff.moder.model.ModeratedPlayer;
import net.drasavel.bukkit.service.staff.moder.moderate.gui.IndividualGuiModerate;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.PlayerData;
import net.drasavel.core.api.PlayerService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CommandModerate extends BukkitCommand {

    @Autowired
    private GuiService guiService;
    @Autowired
    private PlayerService playerService;

    public CommandModerate() {
        super("moderate", "drasavel.permission.command.moderate");
    }

    @Override
    public void execute(CommandEvent e) {
        e.requireSenderPlayer();
        // e.arg(0) below depends on this argument check.
        e.requireSize(1);
        Session session = e.getSession();
        // The player lookup and the menu opening both run inside the AsyncScheduler task, not on
        // the thread that handled the command.
        AsyncScheduler.run(() -> {
            PlayerData player = playerService.getPlayer(e.arg(0));
            if (player != null) {
                // Set before opening, since IndividualGuiModerate reads and removes this key in
                // its constructor.
                session.setMetadata("moderate", new ModeratedPlayer(player.getId(), player.getName()));
                guiService.reloadAndOpenGui(session, IndividualGuiModerate.class);
            } else {
                // A null result from playerService means no player by that name; the sender gets
                // an error and no menu opens.
                session.sendTranslation("error.игрок_не_найден");
            }
        });
    }
}

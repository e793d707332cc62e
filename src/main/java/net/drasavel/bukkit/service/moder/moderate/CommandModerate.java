/*
 * Handles /moderate with a player name: looks the player up off the command's thread, stores the
 * target in the sender's session, then opens the moderation menu. The session metadata is how the
 * target reaches that menu, which removes it in its constructor, so setMetadata must run before
 * reloadAndOpenGui.
 */
package net.drasavel.bukkit.service.moder.moderate;

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.CommandEvent;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.GuiService;
import net.drasavel.bukkit.service.moder.model.ModeratedPlayer;
import net.drasavel.bukkit.service.moder.moderate.gui.IndividualGuiModerate;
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
        // Guards the arg(0) read below, which is used as the target player's name.
        e.requireSize(1);

        // Captured outside the task so the lambda uses the sender's session and not the event.
        Session session = e.getSession();
        // The lookup runs in an AsyncScheduler task, so the menu opening or the error reply also
        // happens within that task.
        AsyncScheduler.run(() -> {
            PlayerData player = playerService.getPlayer(e.arg(0));
            if (player != null) {
                // Only the id and name of the found player are stored, wrapped in a
                // ModeratedPlayer.
                session.setMetadata("moderate", new ModeratedPlayer(player.getId(), player.getName()));
                guiService.reloadAndOpenGui(session, IndividualGuiModerate.class);
            } else {
                // A null result means no player with that name was found; nothing is stored in the
                // session in that case.
                session.sendTranslation("error.игрок_не_найден");
            }
        });
    }
}

/*
 * Handles the punish command by looking up the named player off the main thread and storing a
 * PunishedPlayer for them in the sender's session under the key "punish". It then opens the
 * IndividualGuiPunish menu back on the main thread. PunishService's chat handler later reads that
 * same session metadata.
 */
package net.drasavel.bukkit.service.moder.punish;

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.CommandEvent;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.GuiService;
import net.drasavel.bukkit.service.moder.model.PunishedPlayer;
import net.drasavel.bukkit.service.moder.punish.gui.IndividualGuiPunish;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.PlayerData;
import net.drasavel.core.api.PlayerService;

import org.springframework.stereotype.Component;

@Component
public class PunishCommand extends BukkitCommand {

    private final PlayerService playerService;

    private final GuiService guiService;

    public PunishCommand(PlayerService playerService, GuiService guiService) {
        super("punish", "drasavel.permission.command.punish");
        this.playerService = playerService;
        this.guiService = guiService;
    }

    @Override
    public void execute(CommandEvent event) {
        event.requireSenderPlayer();
        event.requireSize(1);

        Session session = event.getSession();

        // Only the player lookup runs asynchronously; opening the GUI is handed back through
        // Scheduler.run, and an unknown name just sends the error translation.
        AsyncScheduler.run(() -> {
            PlayerData playerData = playerService.getPlayer(event.arg(0));
            if (playerData != null) {
                session.setMetadata("punish", new PunishedPlayer(playerData.getId(), playerData.getName()));
                Scheduler.run(() -> guiService.reloadAndOpenGui(session, IndividualGuiPunish.class));
            } else {
                session.sendTranslation("error.игрок_не_найден");
            }
        });
    }

}

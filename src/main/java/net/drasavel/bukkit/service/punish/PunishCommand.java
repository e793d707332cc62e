/*
 * Handles the punish command. The target is looked up inside an async task, and a fresh Punish
 * draft is stored in the sender's session. The work then goes back through Scheduler.run to reload
 * and open the punishment GUI. A missing target gets the punish.notexist translation and no draft
 * is stored.
 */
package net.drasavel.bukkit.service.punish;

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.CommandEvent;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.GuiService;
import net.drasavel.bukkit.service.punish.gui.IndividualGuiPunish;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.PlayerData;
import net.drasavel.core.api.PlayerService;

import org.springframework.stereotype.Component;

@Component
public class PunishCommand extends BukkitCommand
{
    private final PlayerService playerService;
    private final GuiService guiService;

    public PunishCommand(PlayerService playerService, GuiService guiService) {
        super("punish", "drasavel.libs.command.punish");
        this.playerService = playerService;
        this.guiService = guiService;
    }

    @Override
    public void execute(CommandEvent event) {
        event.requireSenderPlayer();
        event.requireSize(1);
        // Session and arguments are read here, before the async hop, and only these captured
        // values are used inside the task.
        final Session session = event.getSession();
        final String[] args = event.getArgs();
        AsyncScheduler.run(() ->
        {
            PlayerData playerData = this.playerService.getPlayer(args[0]);
            if (playerData == null)
            {
                session.sendTranslation("punish.notexist");
                return;
            }
            final Punish punish = new Punish(playerData.getId(), playerData.getName());
            // The new draft has no type or reason yet, so onChat ignores this player's chat until
            // a reason is set on it.
            session.setMetadata("punish", punish);
            // GUI work is handed back through Scheduler.run rather than done on the async worker.
            Scheduler.run(() ->
            {
                this.guiService.reloadGui(IndividualGuiPunish.class);
                this.guiService.openGui(session, IndividualGuiPunish.class);
            });
        });
    }
}

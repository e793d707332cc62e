/*
 * Handles the moderate command. A player sender names one target, and the target is looked up by
 * that name. The sender's session then gets a Moderate record with the target's id and name under
 * the key moderate, after which the moderation GUI is reloaded and opened for the sender. An
 * unknown name gets the punish.notexist translation instead.
 */
package net.drasavel.bukkit.service.punish;

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.CommandEvent;
import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.service.gui.GuiService;
import net.drasavel.bukkit.service.punish.gui.IndividualGuiModerate;
import net.drasavel.core.api.PlayerData;
import net.drasavel.core.api.PlayerService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class CommandModerate extends BukkitCommand
{
    @Autowired
    private GuiService guiService;
    @Autowired
    private PlayerService playerService;

    public CommandModerate() {
        super("moderate", "drasavel.libs.command.moderate");
    }

    @Override
    public void execute(CommandEvent e) {
        e.requireSenderPlayer();
        e.requireSize(1);
        String[] args = e.getArgs();
        // The lookup runs on the command's own thread, unlike PunishCommand, which queries inside
        // an async task.
        PlayerData player = this.playerService.getPlayer(args[0]);
        if (player != null)
        {
            Session session = Session.getSession(e.getSender().getName());
            session.setMetadata("moderate",  new Moderate(player.getId(), player.getName()));
            guiService.reloadGui(IndividualGuiModerate.class);
            guiService.openGui(e.getSession(), IndividualGuiModerate.class);
        }
        else
        {
            e.getSession().sendTranslation("punish.notexist");
        }
    }
}

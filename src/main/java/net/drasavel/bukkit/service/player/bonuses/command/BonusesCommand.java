/*
 * Opens the bonus menu for the group tied to this server's game type. The ALL group gets the group
 * selection menu, another group is stored in session metadata before "bonuses" opens, and a server
 * with no group does nothing.
 */
package net.drasavel.bukkit.service.player.bonuses.command;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.gamesystems.gui.GuiService;
import net.drasavel.bukkit.service.player.bonuses.BonusesGroup;
import net.drasavel.bukkit.service.player.bonuses.BonusesService;
import net.drasavel.bukkit.service.server.bukkitserver.GameType;
import net.drasavel.core.api.ServerUtils;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(BonusesService.class)
@Component
public class BonusesCommand extends BukkitCommand {

    @Autowired
    private GuiService guiService;

    public BonusesCommand() {
        // Passes null as the permission, followed by two aliases.
        super("bonuses", null, "boosters", "booster");
    }

    @Override
    public void execute(CommandEvent event) {
        GameType gameType = GameType.getByServer(ServerUtils.CURRENT_SERVER_NAME);
        System.out.println("gameType = " + gameType);
        BonusesGroup group = BonusesGroup.getByGameType(gameType);
        System.out.println("group = " + group);
        if (group != null) {
            if (group == BonusesGroup.ALL)
                guiService.openGui(event.getSession(), "select_bonuses_group");
            else {
                // Stored under "bonuses-group" before the menu opens.
                event.getSession().setMetadata("bonuses-group", group);
                guiService.openGui(event.getSession(), "bonuses");
            }
        }
    }
}

/*
 * Player command that flips the player's "side-bar" setting and asks SideBarService to show or
 * hide the sidebar to match; it is registered only when a SideBarService bean exists.
 */
package net.drasavel.bukkit.service.player.sidebar;

import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.core.api.PlayerData;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(SideBarService.class)
@Component
public class CommandSideBar extends BukkitCommand {
    @Autowired
    SideBarService sideBarService;
    public CommandSideBar() {
        super("sidebar", null, "сайдбар");
    }

    @Override
    public Collection<String> tab(CommandEvent commandEvent) {
        return null;
    }

    @Override
    public void execute(final CommandEvent event) {
        event.requireSenderPlayer();
        Session session = event.getSession();
        PlayerData playerData = session.getPlayerData();
        // The status returned by the flip decides: "1" shows the sidebar, any other value hides
        // it.
        if (playerData.changeSettingStatus("side-bar").equals("1")) {
            sideBarService.showSideBar(session);
        } else {
            sideBarService.hideSideBar(session);
        }
    }
}

/*
 * Command "unsub" that takes one player name and removes that player from the "legendplus" group
 * if they hold it.
 */
package net.drasavel.bukkit.service.player.permission;

import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.PermissionService;

import org.springframework.stereotype.Component;

@Component
public class UnsubCommand extends BukkitCommand {

    private final PermissionService permissionService;

    public UnsubCommand(PermissionService permissionService) {
        super("unsub", "drasavel.libs.net.drasavel.auction.commands.unsub");
        this.permissionService = permissionService;
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        // Tab completion is left to the default.
        return event.defaultTabComplete();
    }

    @Override
    public void execute(CommandEvent event) {
        // Needs one argument. The name is resolved to player data, and the group check and removal
        // then run off the main thread, so nothing happens for a player who does not hold the
        // group.
        event.requireSize(1);
        String[] args = event.getArgs();
        event.getPlayerData(args[0], playerData -> AsyncScheduler.run(() -> {
            if (permissionService.getGroupsNames(playerData.getId()).contains("legendplus")) {
                permissionService.removeGroup(playerData.getId(), "legendplus");
            }
        }));
    }
}

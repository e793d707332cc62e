/*
 * Sets the server spawn to the calling player's current location through SpawnService, which also
 * saves it to config. The command exists only when a SpawnService bean does.
 */
package net.drasavel.bukkit.service.spawn;

import java.util.Collection;

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.CommandEvent;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(SpawnService.class)
@Component
public class SetSpawnCommand extends BukkitCommand {
    private final SpawnService spawnService;

    public SetSpawnCommand(SpawnService spawnService) {

        super("setspawn", "drasavel.libs.command.setspawn");
        this.spawnService = spawnService;
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        event.requireSenderPlayer();
        Player player = event.getPlayer();
        // The exact location, including facing, is stored; SpawnService.getSpawn later passes it
        // through LocationUtils.addRandomOffset with 5 before anyone is teleported there.
        Location loc = player.getLocation();
        this.spawnService.setSpawn(loc);
        event.getSession().sendTranslation("спавн.установлен");
    }
}

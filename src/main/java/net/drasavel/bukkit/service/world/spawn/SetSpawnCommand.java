/*
 * Provides the command that stores the sender's current location as the spawn through SpawnService
 * and confirms this with a translated message.
 */
package net.drasavel.bukkit.service.world.spawn;

import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

/**
 * Команда для установки спавна
 */
@ConditionalOnBean(SpawnService.class)
@Component
public class SetSpawnCommand extends BukkitCommand {

    private final SpawnService spawnService;

    public SetSpawnCommand(SpawnService spawnService) {
        // Registers the name setspawn, with a permission-style node as the second argument where
        // SpawnCommand passes null.
        super("setspawn",
                "drasavel.libs.command.setspawn"
        );
        this.spawnService = spawnService;
    }

    @Override public Collection<String> tab(CommandEvent event) {
        // Offers no tab completions of its own.
        return null;
    }

    @Override public void execute(CommandEvent event) {
        // This must run before getPlayer, because it rejects senders that are not players.
        event.requireSenderPlayer();
        Player player = event.getPlayer();
        Location loc = player.getLocation();
        // The exact location is stored with no offset, and setSpawn also saves it to config
        // immediately.
        spawnService.setSpawn(loc);
        event.getSession().sendTranslation("спавн.установлен");
    }
}

/*
 * Provides the command that teleports the sender to the spawn from SpawnService, or teleports a
 * named player when given one argument and the sender holds the others permission.
 */
package net.drasavel.bukkit.service.world.spawn;

import java.util.Collection;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.core.api.PreventProfile;

import org.bukkit.entity.Player;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

/**
 * Комманда спавна для игроков.
 */
@PreventProfile(value = {"2b2t.*", "survival-lucky.*"},
                regex = true)
@ConditionalOnBean(SpawnService.class)
@Component
public class SpawnCommand extends BukkitCommand {

    private final SpawnService spawnService;

    public SpawnCommand(SpawnService spawnService) {
        // Registers the name spawn with a null second argument and the listed aliases.
        super("spawn",
                null,
                "s",
                "ызфцт", "ы",
                "спавн"
        );
        this.spawnService = spawnService;
    }

    @Override
    public Collection<String> tab(CommandEvent event) {

        String[] args = event.getArgs();

        // Player names are offered only for the first argument, and only to senders with the
        // others permission.
        if(args.length == 1 &&
                event.getSender().hasPermission("drasavel.libs.command.spawn.others")) {
            return event.defaultTabComplete();
        }

        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        // Even when another player is targeted, the sender must itself be a player.
        event.requireSenderPlayer();

        String[] args = event.getArgs();
        Player tp = event.getPlayer();

        // With exactly one argument the named player is teleported, and any other argument count
        // teleports the sender.
        if(args.length == 1) {
            event.requirePermission("drasavel.libs.command.spawn.others");
            tp = event.getPlayer(args[0]);
        }

        // getSpawn applies a fresh random offset on every call, so repeated teleports land on
        // different spots.
        tp.teleport(spawnService.getSpawn());
    }
}

/*
 * Teleports the sender, or a named player when the sender has the others permission, to a location
 * from SpawnService. It is present only when SpawnService is, and it carries a PreventProfile
 * annotation with the regex patterns 2b2t.* and survival-lucky.*.
 */
package net.drasavel.bukkit.service.spawn;

import java.util.Collection;

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.CommandEvent;
import net.drasavel.core.api.PreventProfile;

import org.bukkit.entity.Player;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@PreventProfile(value = { "2b2t.*", "survival-lucky.*" }, regex = true)
@ConditionalOnBean(SpawnService.class)
@Component
public class SpawnCommand extends BukkitCommand {
    private final SpawnService spawnService;

    public SpawnCommand(SpawnService spawnService) {
        super("spawn", null, "s", "ызфцт", "ы", "спавн");
        this.spawnService = spawnService;
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        String[] args = event.getArgs();
        // Player names are suggested only to senders allowed to target others.
        if (args.length == 1 && event.getSender().hasPermission("drasavel.libs.command.spawn.others")) {
            return event.defaultTabComplete();
        }
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        event.requireSenderPlayer();
        String[] args = event.getArgs();
        Player tp = event.getPlayer();
        // Exactly one argument targets another player, and the permission is checked before the
        // name is looked up; with two or more arguments the sender is teleported.
        if (args.length == 1) {
            event.requirePermission("drasavel.libs.command.spawn.others");
            tp = event.getPlayer(args[0]);
        }
        // getSpawn returns a freshly offset location on each call, so repeated teleports do not
        // land on the same block.
        tp.teleport(this.spawnService.getSpawn());
    }
}

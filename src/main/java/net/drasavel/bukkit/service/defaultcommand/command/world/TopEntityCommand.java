/*
 * Lists, for each loaded world, the ten loaded chunks with the most entities and a count per
 * entity type in each. Chunks with no entities still take part in the ranking. A world with fewer
 * than ten loaded chunks therefore lists all of them, with empty ones shown as "entity count 0
 * ()".
 */
package net.drasavel.bukkit.service.defaultcommand.command.world;

import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.bukkit.Bukkit;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class TopEntityCommand extends BukkitCommand {

    public TopEntityCommand() {
        super("topentity", "drasavel.libs.command.topentity");
    }

    @Override
    public void execute(CommandEvent event) {
        for (World world : Bukkit.getWorlds()) {
            event.getSender().sendMessage("§eTop entity by chunks " + world.getName());
            Stream.of(world.getLoadedChunks())
                    .map(chunk -> new ImmutablePair<>(chunk, Arrays.asList(chunk.getEntities())))
                    .sorted((o1, o2) -> o2.getRight().size() - o1.getRight().size())
                    .limit(10)
                    .forEach(pair -> {
                        String entityData = pair.getRight().stream()
                                .collect(Collectors.groupingBy(Entity::getType))
                                .entrySet().stream()
                                .map(e -> e.getKey().name() + " - " + e.getValue().size())
                                .collect(Collectors.joining(", "));
                        // X and Z here are chunk coordinates. A line reads, for example, "chunk 2
                        // 5, entity count 3 (ZOMBIE - 2, PIG - 1)", with types in no fixed order.
                        event.getSender().sendMessage("§7  chunk " + pair.getLeft().getX() + " " + pair.getLeft().getZ() + ", entity count " + pair.getRight().size() + " (" + entityData + ")");
                    });
        }
    }
}

/*
 * For each loaded world, sends a heading followed by up to ten loaded chunks holding the most
 * entities, in descending order. Each line gives the chunk coordinates, the entity count and a
 * count per entity type. All output goes to the command sender as colour-coded chat lines.
 */
package net.drasavel.bukkit.service.defaultcommand.command;

import java.util.Arrays;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.CommandEvent;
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
            // Each chunk is paired with its entity list, so entities are fetched once per chunk.
            // The comparator subtracts o1 from o2 to sort descending: sizes 3, 12 and 7 come out
            // as 12, 7, 3 before the limit of 10 is applied.
            Stream.of(world.getLoadedChunks())
                    .map(chunk -> new ImmutablePair<>(chunk, Arrays.asList(chunk.getEntities())))
                    .sorted((o1, o2) -> o2.right.size() - o1.right.size())
                    .limit(10)
                    .forEach(pair -> {
                        // Groups the chunk's entities by type and joins them in no particular
                        // order, for example "ZOMBIE - 3, DROPPED_ITEM - 2".
                        String entityData = pair.getRight()
                                .stream()
                                .collect(Collectors.groupingBy(Entity::getType))
                                .entrySet()
                                .stream()
                                .map(e -> e.getKey().name() + " - " + e.getValue().size())
                                .collect(Collectors.joining(", "));
                        // Chunk getX/getZ are chunk coordinates, not block coordinates.
                        event.getSender().sendMessage("§7  chunk " + pair.getLeft().getX() + " " + pair.getLeft().getZ() + ", entity count " + pair.getRight().size() + " (" + entityData + ")");
                    });
        }
    }
}

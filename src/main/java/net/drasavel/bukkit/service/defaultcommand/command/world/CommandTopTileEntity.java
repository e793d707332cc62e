/*
 * Reports, for each loaded world, the ten loaded chunks holding the most tile entities, each with
 * a breakdown by block type. Each chunk is paired once with its tile entity list, and the pairs
 * are sorted by list size, largest first, then cut to ten. Each remaining list is grouped by type
 * to build the message.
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
import org.bukkit.block.BlockState;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class CommandTopTileEntity extends BukkitCommand {

    public CommandTopTileEntity() {
        super("toptileentity", "drasavel.permission.command.bukkit.toptileentity");
    }

    @Override
    public void execute(CommandEvent event) {
        for (World world : Bukkit.getWorlds()) {
            event.getSender().sendMessage("§eTop entity by chunks " + world.getName());
            Stream.of(world.getLoadedChunks())
                    .map(chunk -> new ImmutablePair<>(chunk, Arrays.asList(chunk.getTileEntities())))
                    .sorted((o1, o2) -> o2.getRight().size() - o1.getRight().size())
                    .limit(10)
                    .forEach(pair -> {
                        // groupingBy gives no guarantee of map order, so the breakdown, such as
                        // "CHEST - 8, FURNACE - 4", can list types in any order.
                        String entityData = pair.getRight().stream()
                                .collect(Collectors.groupingBy(BlockState::getType))
                                .entrySet().stream()
                                .map(e -> e.getKey().name() + " - " + e.getValue().size())
                                .collect(Collectors.joining(", "));
                        event.getSender().sendMessage("§7  chunk " + pair.getLeft().getX() + " " + pair.getLeft().getZ() + ", tile entity count " + pair.getRight().size() + " (" + entityData + ")");
                    });

        }
    }
}

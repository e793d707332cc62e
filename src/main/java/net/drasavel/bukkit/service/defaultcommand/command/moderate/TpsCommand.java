/*
 * Reports server performance: the three TPS averages, JVM memory in megabytes and uptime. For
 * senders holding drasavel.libs.command.tps, a block per world comes first with counts of players,
 * loaded chunks, tile entities by material and entities by type. The static memory getters and
 * `getTps` read live values each time they are called. `format` colors each TPS value and caps it
 * at 20. `getTps` returns the first TPS value formatted that way, with its color codes stripped.
 */
package net.drasavel.bukkit.service.defaultcommand.command.moderate;

import java.lang.management.ManagementFactory;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.DoubleStream;
import java.util.stream.Stream;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;
import net.drasavel.bukkit.util.TimeUtils;
import net.drasavel.core.util.ChatComponentUtils;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Chunk;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.block.BlockState;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

/**
 * Permission is null, so anyone can run it. Per-world detail needs drasavel.libs.command.tps.
 */
@Component
@ConditionalOnBean(DefaultCommandService.class)
public class TpsCommand extends BukkitCommand {
    public TpsCommand() {
        // Registers "tps" with a null permission plus two aliases.
        super("tps", null, "tickspersecound", "тпс");
    }

    public static long getMaxMemory() {
        // Bytes divided by 1024 twice gives whole megabytes, truncated: 2147483648 bytes becomes
        // 2048.
        return Runtime.getRuntime().maxMemory() / 1024L / 1024L;
    }

    public static long getTotalMemory() {
        return Runtime.getRuntime().totalMemory() / 1024L / 1024L;
    }

    public static long getFreeMemory() {
        return Runtime.getRuntime().freeMemory() / 1024L / 1024L;
    }

    public static String getTps() {
        // Index 0 is the first of the three values that `execute` labels 1m, 5m and 15m.
        return ChatComponentUtils.removeColors(format(Bukkit.getServer().getTPS()[0]));
    }

    private static String format(double tps) {
        // Above 18 is green, above 16 up to 18 is yellow, anything else is red. A value over 20
        // gets a "*" marker and is capped at 20 after rounding to two decimals. For example,
        // 20.314 shows as green *20.0, and 17.456 rounds via `Math.round`(1745.6) = 1746 to a
        // yellow 17.46.
        return (
                (tps > 18.0D ?
                        ChatColor.GREEN :
                        (tps > 16.0D ?
                                ChatColor.YELLOW :
                                ChatColor.RED)).toString() +
                        (tps > 20.0D ? "*" : "") +
                        Math.min(Math.round(tps * 100.0D) / 100.0D, 20.0D));
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        // No tab suggestions for this command.
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        CommandSender sender = event.getSender();
        StringBuilder mess = new StringBuilder();

        // Senders without this node get only the TPS, memory and uptime lines.
        if (sender.hasPermission("drasavel.libs.command.tps")) {
            Bukkit.getWorlds().forEach(world -> {
                mess.append("§e").append(world.getName()).append(":\n");
                mess.append("§7Players: ").append(world.getPlayers().size()).append("\n");

                appendChunk(world, mess);
                appendEntity(world, mess);
            });
        }

        mess.append("§eTPS from last 1m, 5m, 15m: ");
        double[] tps = Bukkit.getServer().getTPS();
        // Each of the three averages is colored separately and the results are joined with commas.
        mess.append(DoubleStream.of(tps).mapToObj(TpsCommand::format).collect(Collectors.joining(", "))).append("\n");
        mess.append("§eMax memory: §7").append(TpsCommand.getMaxMemory()).append("MB\n");
        mess.append("§eTotal memory: §7").append(TpsCommand.getTotalMemory()).append("MB\n");
        mess.append("§eFree memory: §7").append(TpsCommand.getFreeMemory()).append("MB\n");
        // Uptime counts seconds since the JVM started, not since any world loaded.
        mess.append("§eUptime: §7").append(TimeUtils.displaySecond(getUptime(), event.getSenderLang()));

        sender.sendMessage(mess.toString());
    }

    private void appendChunk(World world, StringBuilder mess) {
        Chunk[] chunks = world.getLoadedChunks();

        mess.append("§7Chunks: ").append(chunks.length).append("\n");

        List<BlockState> tiles = new ArrayList<>();
        // Flattens the tile-entity array of each loaded chunk into one list for counting.
        Stream.of(chunks).map(Chunk::getTileEntities).forEach(states -> Collections.addAll(tiles, states));

        mess.append("§7Tile entity (").append(tiles.size()).append("):\n");

        if (!tiles.isEmpty()) {
            Map<Material, Integer> map = new HashMap<>();

            // Counts tiles per material: the first sighting of a type stores 1, and later ones add
            // 1 to the count. The printed order follows `HashMap` iteration and is not sorted.
            for (BlockState state : tiles) {
                Material type = state.getType();
                Integer size = map.get(type);

                if (size == null) {
                    size = 0;
                }

                map.put(type, size + 1);
            }

            mess.append(" ").append(map.entrySet().stream()
                    .map(entry -> entry.getKey().name() + ": " + entry.getValue())
                    .collect(Collectors.joining(", "))).append("\n");
        }
    }

    private void appendEntity(World world, StringBuilder mess) {
        List<Entity> entities = world.getEntities();

        mess.append("§7Entity (").append(entities.size()).append("):\n");

        if (!entities.isEmpty()) {
            Map<EntityType, Integer> map = new HashMap<>();

            // Same counting as for tile entities, keyed by entity type, over every entity in the
            // world.
            for (Entity entity : entities) {
                EntityType type = entity.getType();
                Integer size = map.get(type);

                if (size == null) {
                    size = 0;
                }

                map.put(type, size + 1);
            }

            mess.append(" ").append(map.entrySet().stream()
                    .map(entry -> entry.getKey().name() + ": " + entry.getValue())
                    .collect(Collectors.joining(", "))).append("\n");
        }
    }

    private int getUptime() {
        // Milliseconds since the JVM start time, divided by 1000 and narrowed to int for
        // `displaySecond`.
        return (int) ((System.currentTimeMillis() - ManagementFactory.getRuntimeMXBean().getStartTime()) / 1000L);
    }
}

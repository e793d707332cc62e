/*
 * Builds one multi-line status message and sends it to the sender. Per world, it lists players,
 * loaded chunks, tile entities by material and entities by type, but only for senders holding the
 * permission checked in execute. It then always adds the TPS averages, JVM memory in megabytes and
 * uptime. The public static helpers expose the same TPS and memory figures to other code, and
 * format colours a TPS value.
 */
package net.drasavel.bukkit.service.defaultcommand.command;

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

import net.drasavel.bukkit.api.BukkitCommand;
import net.drasavel.bukkit.api.CommandEvent;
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

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class TpsCommand extends BukkitCommand {

    public TpsCommand() {
        // No command permission is passed; the only check is the detail permission in execute.
        super("tps", null, "tickspersecound", "тпс");
    }

    /**
     * Bytes divided by 1024 twice with integer division, so 1610612736 bytes gives 1536 MB.
     */
    public static long getMaxMemory() {
        return Runtime.getRuntime().maxMemory() / 1024 / 1024;
    }

    public static long getTotalMemory() {
        return Runtime.getRuntime().totalMemory() / 1024 / 1024;
    }

    public static long getFreeMemory() {
        return Runtime.getRuntime().freeMemory() / 1024 / 1024;
    }

    /**
     * Index 0 is the first of the three averages, shown as the 1m value in execute, with colour
     * codes stripped for plain text.
     */
    public static String getTps() {
        return ChatComponentUtils.removeColors(format(Bukkit.getServer().getTPS()[0]));
    }

    /**
     * Green above 18, yellow above 16, otherwise red. A "*" marks values above 20, and the value
     * is rounded to two decimals, then capped at 20: 20.047 gives green "*20.0", and 17.456 gives
     * yellow "17.46".
     */
    private static String format(double tps) {
        return (tps > 18 ? ChatColor.GREEN : tps > 16 ? ChatColor.YELLOW : ChatColor.RED).toString() + (tps > 20 ? "*" : "") + Math.min(Math.round(tps * 100.0) / 100.0, 20.0);
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        CommandSender sender = event.getSender();

        StringBuilder mess = new StringBuilder();

        // Without drasavel.libs.command.tps, only TPS, memory and uptime are shown.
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
        mess.append(DoubleStream.of(tps).mapToObj(TpsCommand::format).collect(Collectors.joining(", "))).append("\n");

        mess.append("§eMax memory: §7").append(getMaxMemory()).append("MB\n");
        mess.append("§eTotal memory: §7").append(getTotalMemory()).append("MB\n");
        mess.append("§eFree memory: §7").append(getFreeMemory()).append("MB\n");
        mess.append("§eUptime: §7").append(TimeUtils.displaySecond(getUptime(), event.getSenderLang()));
        sender.sendMessage(mess.toString());
    }

    private void appendChunk(World world, StringBuilder mess) {
        Chunk[] chunks = world.getLoadedChunks();
        mess.append("§7Chunks: ").append(chunks.length).append("\n");

        List<BlockState> tiles = new ArrayList<>();
        // Collects the tile entities of every loaded chunk into one list for the total and the
        // per-material counts.
        Stream.of(chunks).map(Chunk::getTileEntities).forEach(states -> Collections.addAll(tiles, states));
        mess.append("§7Tile entity (").append(tiles.size()).append("):\n");

        if (!tiles.isEmpty()) {
            // Counts per material in a HashMap, so the joined line is not in any sorted order, for
            // example " CHEST: 4, FURNACE: 1".
            Map<Material, Integer> map = new HashMap<>();
            for (BlockState state : tiles) {
                Material type = state.getType();
                Integer size = map.get(type);
                if (size == null) size = 0;
                map.put(type, size + 1);
            }
            mess.append(" ").append(map.entrySet().stream().map(entry -> entry.getKey().name() + ": " + entry.getValue()).collect(Collectors.joining(", "))).append("\n");
        }
    }

    private void appendEntity(World world, StringBuilder mess) {
        List<Entity> entities = world.getEntities();
        mess.append("§7Entity (").append(entities.size()).append("):\n");

        if (!entities.isEmpty()) {
            // Same per-type counting as appendChunk, here over every entity in the world.
            Map<EntityType, Integer> map = new HashMap<>();
            for (Entity entity : entities) {
                EntityType type = entity.getType();
                Integer size = map.get(type);
                if (size == null) size = 0;
                map.put(type, size + 1);
            }
            mess.append(" ").append(map.entrySet().stream().map(entry -> entry.getKey().name() + ": " + entry.getValue()).collect(Collectors.joining(", "))).append("\n");
        }
    }

    private int getUptime() {
        // Milliseconds since the JVM start time, divided by 1000 and truncated to whole seconds
        // for TimeUtils.displaySecond.
        return (int) ((System.currentTimeMillis() - ManagementFactory.getRuntimeMXBean().getStartTime()) / 1000L);
    }
}

/*
 * Loads or unloads one chunk given by chunk coordinates and reports the boolean result to the
 * sender. Players act on their own world, and other senders act on the world named "world".
 */
package net.drasavel.bukkit.service.defaultcommand.command.world;

import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.service.defaultcommand.DefaultCommandService;

import org.bukkit.World;
import org.bukkit.entity.Player;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@Component
@ConditionalOnBean(DefaultCommandService.class)
public class CommandChunk extends BukkitCommand {

    public CommandChunk() {
        super("chunk", "drasavel.permission.command.bukkit.chunk");
    }

    @Override
    public void execute(CommandEvent event) {
        // Three arguments are needed, action then chunkX then chunkZ, as in "/chunk load 3 -2";
        // the coordinates are chunk indices, not block positions.
        event.requireSize(3);

        String action = event.arg(0).toLowerCase();
        int chunkX = event.parseInt(event.arg(1));
        int chunkZ = event.parseInt(event.arg(2));
        World world = event.getSender() instanceof Player ? event.getPlayer().getWorld() : event.getWorld("world");

        if (world == null) {
            event.sendValueNotFound("world");
        }

        switch (action) {
            case "unload":
                // Passing true asks Bukkit to save the chunk while unloading it; the reply reads,
                // for example, "Chunk 3 -2 unloaded true".
                event.getSender().sendMessage(String.format("§eChunk %d %d unloaded %s", chunkX, chunkZ, world.unloadChunk(chunkX, chunkZ, true)));
                break;
            case "load":
                // With generate set to false, a chunk that was never generated is not created.
                event.getSender().sendMessage(String.format("§eChunk %d %d loaded %s", chunkX, chunkZ, world.loadChunk(chunkX, chunkZ, false)));
                break;
            default:
                // Any other action does nothing and sends no reply.
                break;
        }
    }
}

package net.drasavel.bukkit.service.server.blockcommand;

import java.util.List;
import java.util.UUID;

import lombok.Getter;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.entity.Player;

/**
 * The commands of one block, kept in the config under blocks.&lt;key&gt;. A new entry made without a
 * key gets a random one, so every block has its own section.
 */
@Getter
public class BlockCommand {
    private final String key;
    private final Location loc;
    private final List<String> commands;

    public BlockCommand(String key, Location loc, List<String> commands) {
        this.key = key == null ? UUID.randomUUID().toString() : key;
        this.loc = loc;
        this.commands = commands;
    }

    /**
     * Runs every command from the console, with {player} replaced by the player's name.
     */
    public void perform(Player player) {
        for (String command : commands) {
            Bukkit.dispatchCommand(Bukkit.getConsoleSender(), command.replace("{player}", player.getName()));
        }
    }
}

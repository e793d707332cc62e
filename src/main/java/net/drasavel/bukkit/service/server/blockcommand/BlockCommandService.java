/*
 * Keeps an in-memory list of block-bound command entries loaded from the config's "blocks"
 * section, and runs an entry when a player right-clicks its block with the main hand.
 * getBlockCommand finds an entry by exact location. addBlockCommand, removeBlockCommand and save
 * keep the config in step with the list. afterConfigReload clears and rebuilds the list.
 */
package net.drasavel.bukkit.service.server.blockcommand;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.BukkitConfigurableService;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.EquipmentSlot;
import org.springframework.stereotype.Service;

@Service
public class BlockCommandService extends BukkitConfigurableService implements Listener {
    private static final Logger log = Logger.getLogger(BlockCommandService.class.getName());
    private final List<BlockCommand> blockCommands = new LinkedList<>();

    @Override
    @PostConstruct
    public void afterConfigReload() {
        BukkitConfig config = getConfig();
        // A sample entry "blocks.1" is seeded at (0, 100, 0) in the first loaded world, with an
        // empty command list.
        config.getOrSet("blocks.1.location", new Location(Bukkit.getWorlds().get(0), 0, 100, 0));
        config.getOrSet("blocks.1.command", Collections.emptyList());
        // Clearing first means a reload replaces the entries instead of adding duplicates.
        blockCommands.clear();
        for (String key : config.getKeys("blocks")) {
            try {
                blockCommands.add(new BlockCommand(key, config.getLocation("blocks." + key + ".location"),
                        config.getStringList("blocks." + key + ".command")));
            } catch (Exception e) {
                log.severe("Ошибка загруки блока-команды '" + key + "'.");
                e.printStackTrace();
            }
        }
    }


    @EventHandler
    public void onPlayerInteractEventClickBlock(PlayerInteractEvent event) {
        // The interact event fires once per hand, so limiting it to HAND runs the commands once
        // per click.
        if (event.getAction().equals(Action.RIGHT_CLICK_BLOCK) && event.getHand() == EquipmentSlot.HAND) {
            BlockCommand blockCommand = getBlockCommand(event.getClickedBlock().getLocation());
            if (blockCommand != null)
                blockCommand.perform(event.getPlayer());
        }
    }


    public BlockCommand getBlockCommand(Location location) {
        for (BlockCommand blockCommand : blockCommands) {
            // Matching uses Location equality, so world and exact coordinates must agree; the
            // first matching entry in the linear scan wins.
            if (blockCommand.getLoc().equals(location))
                return blockCommand;
        }
        return null;
    }

    public void addBlockCommand(BlockCommand blockCommand) {
        // The contains check keeps the list free of duplicates, and the entry is saved either way.
        if (!blockCommands.contains(blockCommand)) blockCommands.add(blockCommand);
        save(blockCommand);
    }

    public void removeBlockCommand(BlockCommand blockCommand) {
        blockCommands.remove(blockCommand);
        BukkitConfig config = getConfig();
        String name = blockCommand.getKey();
        // Null is written under the entry's key and saved, alongside its removal from the list.
        config.setAndSave("blocks." + name, null);
    }

    public void save(BlockCommand blockCommand) {
        BukkitConfig config = getConfig();
        String name = blockCommand.getKey();
        // Both fields are set first, then saved with a single call.
        config.set("blocks." + name + ".location", blockCommand.getLoc());
        config.set("blocks." + name + ".command", blockCommand.getCommands());
        config.save();
    }
}

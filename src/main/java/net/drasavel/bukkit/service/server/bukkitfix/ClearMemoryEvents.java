/*
 * Clears entries from the server's Bukkit metadata stores for players and entities that are gone.
 * The constructor reaches the backing maps of the player and entity metadata stores by reflection.
 * It then schedules a sweep of entity entries every five minutes, while a player's entries are
 * dropped when that player quits.
 */
package net.drasavel.bukkit.service.server.bukkitfix;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.util.MyObject;

import org.apache.commons.lang3.StringUtils;
import org.bukkit.Bukkit;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerQuitEvent;

public class ClearMemoryEvents implements Listener {

    private final Map<String, Object> playerMetadataMap;
    private final Map<String, Object> entityMetadataMap;

    public ClearMemoryEvents() {
        this.playerMetadataMap = (Map<String, Object>) MyObject.wrap(Bukkit.getServer())
                .invokeMethod("getPlayerMetadata")
                .getField("metadataMap")
                .getObject();
        this.entityMetadataMap = (Map<String, Object>) MyObject.wrap(Bukkit.getServer())
                .invokeMethod("getEntityMetadata")
                .getField("metadataMap")
                .getObject();

        Scheduler.timer(this::clearEntitiesBukkitMetadata, 5L, 5L, TimeUnit.MINUTES);
    }


    @EventHandler(priority = EventPriority.MONITOR)
    public void on(PlayerQuitEvent e) {
        clearBukkitMetadata(e.getPlayer());
    }

    private void clearBukkitMetadata(Player player) {
        final var uuid = player.getUniqueId().toString();
        // Keys are matched by prefix, so every entry whose key starts with the player's UUID
        // string is removed, whatever metadata name follows it.
        this.playerMetadataMap.keySet().removeIf(key -> key.startsWith(uuid));
    }

    private void clearEntitiesBukkitMetadata() {
        this.entityMetadataMap.keySet().removeIf(key -> {
            try {
                // The text before the first colon is parsed as a UUID. The entry is removed only
                // when no entity with that UUID is found. A key that fails to parse is logged and
                // kept.
                var s = StringUtils.substringBefore(key, ":");
                Entity entity = Bukkit.getEntity(UUID.fromString(s));
                return entity == null;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        });
    }
}

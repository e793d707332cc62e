package net.drasavel.bukkit.service.world.region.listeners;

import net.drasavel.bukkit.api.region.FlagType;
import net.drasavel.bukkit.api.region.RegionService;
import net.drasavel.bukkit.service.world.region.util.RegionUtils;

import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntityExplodeEvent;
import org.bukkit.event.player.PlayerInteractEvent;

/**
 * Entity flags: DENY_SPAWN (a ';' list of entity types, e.g. "ZOMBIE;CREEPER") stops those
 * creatures appearing, PLAYER_SPAWN_ENTITY guards spawn eggs, and ENTITY_EXPLODE (WITHER_DAMAGE
 * for a wither or its skulls) keeps explosions from breaking the region's blocks.
 */
public class ListenersRegionEntity implements Listener {

    private final RegionService regionService;

    public ListenersRegionEntity(RegionService regionService) {
        this.regionService = regionService;
    }

    @EventHandler(ignoreCancelled = true)
    public void on(CreatureSpawnEvent event) {
        String value = RegionUtils.getFlagValue(event.getLocation(), FlagType.DENY_SPAWN);
        if (RegionUtils.search(value, event.getEntityType().name())) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void on(PlayerInteractEvent event) {
        // Spawn eggs are SPAWN_EGG items on 1.16 and MONSTER_EGG on 1.12.
        if (event.getAction() == Action.RIGHT_CLICK_BLOCK && event.getItem() != null
                && event.getItem().getType().name().matches(".*(SPAWN|MONSTER)_EGG")
                && ListenersRegionWorld.isDeniedAction(regionService, event.getPlayer(),
                event.getClickedBlock().getLocation(), FlagType.PLAYER_SPAWN_ENTITY)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void on(EntityExplodeEvent event) {
        EntityType type = event.getEntityType();
        FlagType flag = type == EntityType.WITHER || type == EntityType.WITHER_SKULL ? FlagType.WITHER_DAMAGE : FlagType.ENTITY_EXPLODE;
        event.blockList().removeIf(block -> ListenersRegionWorld.isDenied(regionService, null, block.getLocation(), flag));
    }
}

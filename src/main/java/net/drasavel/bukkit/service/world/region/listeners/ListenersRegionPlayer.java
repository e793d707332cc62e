package net.drasavel.bukkit.service.world.region.listeners;

import net.drasavel.bukkit.api.region.FlagType;
import net.drasavel.bukkit.api.region.PlayerJoinRegionEvent;
import net.drasavel.bukkit.api.region.PlayerQuitRegionEvent;
import net.drasavel.bukkit.api.region.PlayerRegionEvent;
import net.drasavel.bukkit.api.region.Region;
import net.drasavel.bukkit.api.region.RegionService;
import net.drasavel.bukkit.service.world.region.util.RegionUtils;

import org.bukkit.Location;
import org.bukkit.block.Block;
import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerInteractEntityEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.InventoryHolder;

import static net.drasavel.bukkit.service.world.region.listeners.ListenersRegionWorld.isDenied;
import static net.drasavel.bukkit.service.world.region.listeners.ListenersRegionWorld.isDeniedAction;

/**
 * Player flags: CONTAINER and USE on block clicks, PROTECT on entity clicks, HUNGER, and TIME,
 * WEATHER and FLY applied when BasicRegionListeners reports the player entering or leaving a
 * region.
 */
public class ListenersRegionPlayer implements Listener {

    private final RegionService regionService;

    public ListenersRegionPlayer(RegionService regionService) {
        this.regionService = regionService;
    }

    @EventHandler(ignoreCancelled = true)
    public void on(PlayerInteractEvent event) {
        Block block = event.getClickedBlock();
        if (block == null) {
            return;
        }
        if (block.getState() instanceof InventoryHolder) {
            if (event.getAction() == Action.RIGHT_CLICK_BLOCK
                    && isDeniedAction(regionService, event.getPlayer(), block.getLocation(), FlagType.CONTAINER)) {
                event.setCancelled(true);
            }
        } else if (event.getAction() == Action.PHYSICAL) {
            // Pressure plates, tripwires and farmland; no message, as it fires on every step.
            if (isDenied(regionService, event.getPlayer(), block.getLocation(), FlagType.USE)
                    && !event.getPlayer().hasPermission(ListenersRegionWorld.BYPASS_PERMISSION)) {
                event.setCancelled(true);
            }
        } else if (event.getAction() == Action.RIGHT_CLICK_BLOCK
                && isDeniedAction(regionService, event.getPlayer(), block.getLocation(), FlagType.USE)) {
            // Only the block is not used: the item in hand still works, so PLACE decides placing.
            event.setUseInteractedBlock(Event.Result.DENY);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void on(PlayerInteractEntityEvent event) {
        RegionUtils.checkProtect(regionService.getRegions(event.getRightClicked().getLocation()), event.getPlayer(), event);
    }

    /**
     * "allow" lets everyone get hungry, "member" only members, "deny" nobody. Eating still works.
     */
    @EventHandler(ignoreCancelled = true)
    public void on(FoodLevelChangeEvent event) {
        if (event.getEntity() instanceof Player) {
            Player player = (Player) event.getEntity();
            if (event.getFoodLevel() < player.getFoodLevel()
                    && isDenied(regionService, player, player.getLocation(), FlagType.HUNGER)) {
                event.setCancelled(true);
            }
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void on(PlayerJoinRegionEvent event) {
        update(event);
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void on(PlayerQuitRegionEvent event) {
        update(event);
    }

    /**
     * Only flags the crossed region sets are applied, taken from the regions at the destination,
     * so leaving the last region with a TIME flag resets the player's time. FLY touches only
     * players with the fly permission, as ConfigurableRegion's fly setting does.
     */
    private void update(PlayerRegionEvent event) {
        Player player = event.getPlayer();
        Region region = event.getRegion();
        Location to = event.getTo();
        if (region.getFlagValue(FlagType.TIME) != null) {
            RegionUtils.updatePlayerTime(player, RegionUtils.getFlagValue(to, FlagType.TIME));
        }
        if (region.getFlagValue(FlagType.WEATHER) != null) {
            RegionUtils.updatePlayerWeather(player, RegionUtils.getFlagValue(to, FlagType.WEATHER));
        }
        if (region.getFlagValue(FlagType.FLY) != null && player.hasPermission("drasavel.survival.flag.fly")) {
            boolean fly = regionService.getPriorityRegionFlag(to, FlagType.FLY) != null
                    && !isDenied(regionService, player, to, FlagType.FLY);
            if (!fly) {
                player.setFlying(false);
            }
            player.setAllowFlight(fly);
        }
    }
}

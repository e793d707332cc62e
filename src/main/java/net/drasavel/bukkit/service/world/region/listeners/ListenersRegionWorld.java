package net.drasavel.bukkit.service.world.region.listeners;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.api.region.FlagType;
import net.drasavel.bukkit.api.region.Region;
import net.drasavel.bukkit.api.region.RegionService;
import net.drasavel.bukkit.service.world.region.util.RegionUtils;
import net.drasavel.bukkit.util.PlayerUtils;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockBurnEvent;
import org.bukkit.event.block.BlockIgniteEvent;
import org.bukkit.event.block.BlockPlaceEvent;
import org.jetbrains.annotations.Nullable;

/**
 * Block flags: BREAK and PLACE for players, IGNITE for fire lit or burning in a region.
 */
public class ListenersRegionWorld implements Listener {

    /**
     * Lets a player through the action flags (build, use, containers, spawn eggs), as the
     * "deny" bypass of RegionUtils.checkProtect does for PROTECT.
     */
    static final String BYPASS_PERMISSION = "drasavel.libs.region.protect.deny";
    static final String DENY_KEY = "территория_защищена_для_вас";

    private final RegionService regionService;

    public ListenersRegionWorld(RegionService regionService) {
        this.regionService = regionService;
    }

    /**
     * The value of the highest-priority region at the location decides: "deny" denies everyone,
     * "member" everyone but that region's members, and "allow", any other value or no such region
     * denies nobody. Without a player (fire, explosions, mobs) "member" denies too.
     */
    static boolean isDenied(RegionService regionService, @Nullable Player player, Location location, FlagType type) {
        Region region = regionService.getPriorityRegionFlag(location, type);
        String value = region == null ? null : region.getFlagValue(type);
        if (RegionUtils.DENY.equalsIgnoreCase(value)) {
            return true;
        }
        if (RegionUtils.MEMBER.equalsIgnoreCase(value)) {
            Session session = player == null ? null : Session.getSession(player);
            return session == null || !region.hasMember(session.getId());
        }
        return false;
    }

    /**
     * isDenied for something the player does; a denied player is told so.
     */
    static boolean isDeniedAction(RegionService regionService, Player player, Location location, FlagType type) {
        if (isDenied(regionService, player, location, type) && !player.hasPermission(BYPASS_PERMISSION)) {
            PlayerUtils.sendMessageDenyKey(player, DENY_KEY);
            return true;
        }
        return false;
    }

    @EventHandler(ignoreCancelled = true)
    public void on(BlockBreakEvent event) {
        if (isDeniedAction(regionService, event.getPlayer(), event.getBlock().getLocation(), FlagType.BREAK)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void on(BlockPlaceEvent event) {
        if (isDeniedAction(regionService, event.getPlayer(), event.getBlock().getLocation(), FlagType.PLACE)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void on(BlockIgniteEvent event) {
        Player player = event.getPlayer();
        Location location = event.getBlock().getLocation();
        if (player == null ? isDenied(regionService, null, location, FlagType.IGNITE)
                : isDeniedAction(regionService, player, location, FlagType.IGNITE)) {
            event.setCancelled(true);
        }
    }

    @EventHandler(ignoreCancelled = true)
    public void on(BlockBurnEvent event) {
        if (isDenied(regionService, null, event.getBlock().getLocation(), FlagType.IGNITE)) {
            event.setCancelled(true);
        }
    }
}

/*
 * Keeps players from being boxed in beside a nether portal. After a portal trip not caused by a
 * plugin, or when a player joins, the destination or current location goes through isSurrounded.
 * If that location is enclosed, the player is moved to the highest block in that column. On join,
 * the check runs inside the callback given to PlayerChunkService.runOnWatchingChunk rather than in
 * the event itself.
 */
package net.drasavel.bukkit.service.server.bukkitfix;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.api.player.chunk.PlayerChunkService;
import net.drasavel.bukkit.util.LocationUtils;
import net.drasavel.bukkit.util.MaterialUtils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerPortalEvent;
import org.bukkit.event.player.PlayerTeleportEvent;

public class AntiPortalTrap implements Listener {
    private final PlayerChunkService playerChunkService;

    public AntiPortalTrap(PlayerChunkService playerChunkService) {
        this.playerChunkService = playerChunkService;
    }

    @EventHandler
    public void onPortal(PlayerPortalEvent event) {
        if (event.getCause().equals(PlayerTeleportEvent.TeleportCause.PLUGIN)) {
            return;
        }
        Player player = event.getPlayer();
        Location location = event.getTo();
        if (isSurrounded(location)) {
            event.setCancelled(true);
            // The portal trip is cancelled and replaced by a teleport to the top block at the
            // destination's x and z.
            player.teleport(location.getWorld().getHighestBlockAt(location).getLocation());
        }
    }

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        playerChunkService.runOnWatchingChunk(Session.getSession(player), () -> {
            if (isSurrounded(player.getLocation())) {
                player.teleport(player.getWorld().getHighestBlockAt(player.getLocation()).getLocation());
            }
        });
    }

    /**
     * Only applies when the block or the one above it is a portal. It then returns true unless
     * some horizontal neighbour has both its foot and head blocks free, so one face with a
     * two-high gap lets the player walk out.
     */
    private boolean isSurrounded(Location check) {
        System.out.println("check: " + check);
        Block block = check.getBlock();
        if (block.getType().equals(MaterialUtils.getMaterial("PORTAL"))
                || block.getRelative(BlockFace.UP).getType().equals(MaterialUtils.getMaterial("PORTAL"))
        ) {
            boolean surrounded = false;
            for (BlockFace face : LocationUtils.HORIZONTAL) {
                if (blockFree(block.getRelative(face).getType()) &&
                        blockFree(block.getRelative(face).getRelative(BlockFace.UP).getType())) {
                    surrounded = false;
                    break;
                }
                surrounded = true;
            }
            return surrounded;
        }
        return false;
    }

    /**
     * Portal blocks count as blocking even when passable, so a neighbouring portal does not count
     * as an exit.
     */
    private boolean blockFree(Material type) {
        return !type.equals(MaterialUtils.getMaterial("PORTAL")) && MaterialUtils.isPassable(type);
    }
}

/*
 * Finds safe standing spots and tracks where players were before plugin teleports.
 * fixTeleportLocation scans down for a block that passes isSafeLocation and returns the spot above
 * it, and the isSafe* checks build on it or on isSafeLocation(Block). The safe-teleport flag is
 * read from config at startup and on each reload. The teleport listener stores each plugin
 * teleport's origin as "back".
 */
package net.drasavel.bukkit.service.player.safeteleport;

import java.util.Arrays;
import java.util.List;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.MaterialUtils;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerTeleportEvent;
import org.springframework.stereotype.Service;

@Service
public class SafeTeleportService extends BukkitConfigurableService implements Listener {

    private final String metadataTeleportIgnore = "teleport_ignore";
    private boolean safeTeleport;
    private final List<BlockFace> borders = Arrays.asList(BlockFace.NORTH, BlockFace.EAST, BlockFace.SOUTH, BlockFace.WEST, BlockFace.NORTH_EAST, BlockFace.NORTH_WEST, BlockFace.SOUTH_EAST, BlockFace.SOUTH_WEST);

    /**
     * Runs onDisable and then onEnable, so the flag is reset and then read again from the reloaded
     * config.
     */
    @Override
    public void afterConfigReload() {
        onDisable();
        onEnable();
    }

    @PostConstruct
    public void onEnable() {
        BukkitConfig config = getConfig();
        // Writes the default true only when the key is absent, so an existing config value wins.
        config.setIfNotExist("safe-teleport", true);
        this.safeTeleport = config.getBoolean("safe-teleport");
    }

    @PreDestroy
    public void onDisable() {
        this.safeTeleport = false;
    }

    public boolean isSafeTeleport() {
        return safeTeleport;
    }

    public boolean isSafeBlock(Material material) {
        return MaterialUtils.getAllowStand().contains(material);
    }

    /**
     * True when a safe floor exists at or below the location, scanning only blocks with y above 0.
     */
    public boolean isSafeTeleportLocation(Location location) {
        return fixTeleportLocation(location) != null;
    }

    public boolean isSafeLocation(Location location) {
        return isSafeLocation(location.getBlock());
    }

    /**
     * Walks down from the location's block, and the first block passing isSafeLocation puts the
     * feet one above it. From y 70.3 onto a safe floor at y 64 this returns y 65. X and Z are kept
     * only when both the feet and head blocks have all eight neighbours passable; otherwise they
     * are centred, so 10.7 becomes 10.5 and -3.2 becomes -3.5 via getBlockX. Returns null when
     * nothing qualifies, and the location so far on any Throwable.
     */
    public Location fixTeleportLocation(Location loc) {
        try {
            Block current = loc.getBlock();

            while (current.getY() > 0) {
                if (isSafeLocation(current)) {
                    loc = loc.clone();
                    loc.setY(current.getY() + 1);

                    Block next = loc.getBlock();

                    if (isCollisionBorder(next) && isCollisionBorder(next.getRelative(BlockFace.UP))) {
                        return loc;
                    }

                    loc.setX(loc.getBlockX() + 0.5);
                    loc.setZ(loc.getBlockZ() + 0.5);

                    return loc;
                }

                current = current.getRelative(BlockFace.DOWN);
            }

            return null;
        } catch (Throwable e) {
            return loc;
        }
    }

    /**
     * True only when all eight horizontal neighbours, sides and diagonals, are passable; any
     * Throwable counts as true.
     */
    private boolean isCollisionBorder(Block block) {
        try {
            return borders.stream().allMatch(blockFace -> MaterialUtils.isPassable(block.getRelative(blockFace).getType()));
        } catch (Throwable e) {
            return true;
        }
    }

    /**
     * A block is safe when its material is in the MaterialUtils stand list and the two blocks
     * above it are passable; any Throwable counts as safe.
     */
    public boolean isSafeLocation(Block block) {
        try {
            if (!isSafeBlock(block.getType())) {
                return false;
            }

            Block up = block.getRelative(BlockFace.UP);

            return MaterialUtils.isPassable(up.getType())
                    && MaterialUtils.isPassable(up.getRelative(BlockFace.UP).getType());
        } catch (Throwable e) {
            return true;
        }
    }

    /**
     * MONITOR with ignoreCancelled records only teleports that actually went through, and only
     * those with the PLUGIN cause. BackCommand reads the stored "back" value.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onMONITOR(PlayerTeleportEvent event) {
        if (event.getCause().equals(PlayerTeleportEvent.TeleportCause.PLUGIN)) {
            Session session = Session.getSession(event.getPlayer());
            session.setMetadata("back", event.getFrom());
        }
    }

    public void teleportIgnore(Player player, Location location) {
        teleportIgnore(Session.getSession(player), location, true);
    }

    public void teleportIgnore(Player player, Location location, boolean fix) {
        teleportIgnore(Session.getSession(player), location, fix);
    }

    /**
     * The flag is stored before teleporting, so it is already in the session while the teleport's
     * events fire. The overloads without fix store true.
     */
    public void teleportIgnore(Session session, Location location, boolean fix) {
        session.setMetadata(metadataTeleportIgnore, fix);
        session.getPlayer().teleport(location);
    }

    public void teleportIgnore(Session session, Location location) {
        session.setMetadata(metadataTeleportIgnore, true);
        session.getPlayer().teleport(location);
    }
}

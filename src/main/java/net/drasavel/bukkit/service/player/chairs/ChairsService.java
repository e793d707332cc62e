/*
 * Lets players sit on stair blocks by right-clicking them, and removes seat entities once they are
 * no longer needed. A seat entity, as isChair(Entity) recognizes it, is an arrow carrying
 * "chair_entity" metadata. onInit starts a minute timer that removes seats without passengers,
 * then reads the config. If the feature is disabled, it stops that timer and disables the package.
 * The click handler checks the session, the block, distance and posture before calling
 * PlayerUtils.seat. The dismount, block-break and piston handlers remove seat entities so riders
 * are not left on a missing stair.
 */
package net.drasavel.bukkit.service.player.chairs;

import java.util.concurrent.TimeUnit;

import javax.annotation.PostConstruct;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.api.Config;
import net.drasavel.core.api.ConfigurableService;
import net.drasavel.core.api.Message;
import net.drasavel.core.util.Try;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.BlockPistonExtendEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.spigotmc.event.entity.EntityDismountEvent;
import org.springframework.stereotype.Service;

@Service
public class ChairsService extends ConfigurableService implements Listener {
    /**
     * Maximum distance, in blocks, between the clicked block's location and the player, from
     * config key "distance" (default 3.0). The comparison is strict: at 3.0 a player 2.9 away
     * sits, while one 3.0 away gets the go-closer hint.
     */
    private double distance;
    /**
     * Kept so afterConfigReload can stop the sweep timer when the feature is disabled.
     */
    private int scheduleTaskId;

    @PostConstruct
    public void onInit() {
        // The timer is created before the config is read, so it exists even when the service turns
        // out to be disabled; the afterConfigReload call just below then stops it again.
        scheduleTaskId = Scheduler.timer(() -> Bukkit.getWorlds()
                .stream()
                .flatMap(world -> world.getEntities().stream())
                .filter(entity -> isChair(entity) && entity.getPassengers().isEmpty())
                .forEach(Entity::remove), 1, 1, TimeUnit.MINUTES).getTaskId();
        afterConfigReload();
    }

    @Override
    public void afterConfigReload() {
        boolean enable = getConfig().getOrSet("enable", false);
        if (enable) {
            Config config = getConfig();
            distance = config.getOrSet("distance", 3.0D);
        } else {
            Scheduler.stopTimer(scheduleTaskId);
            Try.ignore(() -> BukkitUtils.disablePackage(this));
        }
    }

    public boolean isStair(Material m) {
        return MaterialUtils.isStairs(m);
    }

    /**
     * A stair counts as a chair only if the block above it is passable. For example, stairs with
     * air above are a chair, while stairs with a solid block above are not.
     */
    public boolean isChair(Block e) {
        return isStair(e.getType()) && MaterialUtils.isPassable(e.getRelative(BlockFace.UP).getType());
    }

    private boolean isChair(Entity entity) {
        // Null-safe, so it can be passed the result of getDismounted() or any stream element.
        if (entity == null) return false;
        return entity.getType().equals(EntityType.ARROW) && entity.hasMetadata("chair_entity");
    }

    private void upPlayersAroundBlock(Block block) {
        // Removes seat entities in a 1-block box around the block's corner location, which takes
        // the riders off any seats on or next to that stair.
        block.getWorld().getNearbyEntities(block.getLocation(), 1.0, 1.0, 1.0)
                .stream()
                .filter(this::isChair)
                .forEach(Entity::remove);
    }

    @EventHandler
    public void onPlayerInteractEvent(PlayerInteractEvent event) {
        if (event.getAction().equals(Action.RIGHT_CLICK_BLOCK)) {
            Player player = event.getPlayer();
            Session session = Session.getSession(player);
            // Sessions with "mobarena" metadata never sit, and their click is left uncancelled.
            if (session.hasMetadata("mobarena")) return;
            Block block = event.getClickedBlock();
            if (block != null) {
                if (isChair(block)) {
                    if (block.getLocation().distance(player.getLocation()) < distance) {
                        // Airborne or sneaking players get nothing and the event stays
                        // uncancelled, so normal block interaction proceeds. The go-closer hint
                        // belongs to the distance check only.
                        if (player.isOnGround() && !player.isSneaking()) {
                            PlayerUtils.seat(event.getPlayer(), block);
                            // The "how to get up" hint is sent after a short delay. Cancelling the
                            // event keeps the stair's own interaction from running.
                            Scheduler.later(
                                    () -> PlayerUtils.sendActionBar(player, Message.getTranslation(Constants.Translate.HELP_UP, Session.getSession(player).getLang())),
                                    3L);
                            event.setCancelled(true);
                        }
                    } else {
                        // Too far away: only the translated hint is shown in the action bar, and
                        // the click is not cancelled.
                        PlayerUtils.sendActionBar(player, Message.getTranslation(Constants.Translate.HELP_GO_CLOSER, Session.getSession(player).getLang()));
                    }
                }
            }
        }
    }

    @EventHandler
    public void onEntityDismountEvent(EntityDismountEvent event) {
        // Removing the seat as soon as its rider leaves means empty seats do not wait for the
        // minute sweep.
        if (isChair(event.getDismounted())) event.getDismounted().remove();
    }

    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onBlockBreakEvent(BlockBreakEvent event) {
        Block block = event.getBlock();
        // Only non-cancelled breaks reach this handler, and only stair blocks clear nearby seats.
        if (isStair(block.getType())) upPlayersAroundBlock(block);
    }

    /**
     * At MONITOR with ignoreCancelled, nearby seats are removed only when the push has really gone
     * through.
     */
    @EventHandler(priority = EventPriority.MONITOR, ignoreCancelled = true)
    public void onExtend(BlockPistonExtendEvent event) {
        // event.getBlocks() lists the blocks being pushed, so seats are looked up around the
        // stairs' positions before the move.
        for (Block block : event.getBlocks()) {
            if (isStair(block.getType())) {
                upPlayersAroundBlock(block);
            }
        }
    }

}

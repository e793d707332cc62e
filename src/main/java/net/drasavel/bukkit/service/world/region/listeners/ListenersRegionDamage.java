package net.drasavel.bukkit.service.world.region.listeners;

import net.drasavel.bukkit.api.region.FlagType;
import net.drasavel.bukkit.api.region.RegionService;
import net.drasavel.bukkit.service.world.region.util.RegionUtils;
import net.drasavel.bukkit.util.PlayerUtils;

import org.bukkit.Location;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;

import static net.drasavel.bukkit.service.world.region.listeners.ListenersRegionWorld.isDenied;
import static net.drasavel.bukkit.service.world.region.listeners.ListenersRegionWorld.isDeniedAction;

/**
 * Damage flags, checked at the victim's location: WITHER_DAMAGE for a wither or its skulls, PVP
 * between players (also at the attacker's location), DAMAGE_PLAYER for any other damage to a
 * player, DAMAGE_ENTITY for a player hurting a mob, PROTECT for a player hitting armor stands,
 * frames and other non-living entities.
 */
public class ListenersRegionDamage implements Listener {

    private final RegionService regionService;

    public ListenersRegionDamage(RegionService regionService) {
        this.regionService = regionService;
    }

    @EventHandler(ignoreCancelled = true)
    public void on(EntityDamageEvent event) {
        Entity entity = event.getEntity();
        Location location = entity.getLocation();
        Entity damager = event instanceof EntityDamageByEntityEvent ? ((EntityDamageByEntityEvent) event).getDamager() : null;
        // The player behind the damager, also when it hit with a projectile.
        Player attacker = damager == null ? null : PlayerUtils.getDamager(damager);
        boolean cancel;
        if (damager != null && (damager.getType() == EntityType.WITHER || damager.getType() == EntityType.WITHER_SKULL)) {
            cancel = isDenied(regionService, null, location, FlagType.WITHER_DAMAGE);
        } else if (entity instanceof Player) {
            if (attacker != null && attacker != entity) {
                cancel = isDenied(regionService, attacker, location, FlagType.PVP)
                        || isDenied(regionService, attacker, attacker.getLocation(), FlagType.PVP);
            } else {
                cancel = isDenied(regionService, (Player) entity, location, FlagType.DAMAGE_PLAYER);
            }
        } else if (attacker == null) {
            cancel = false;
        } else if (entity instanceof LivingEntity && !(entity instanceof ArmorStand)) {
            cancel = isDeniedAction(regionService, attacker, location, FlagType.DAMAGE_ENTITY);
        } else {
            // checkProtect cancels the event itself.
            RegionUtils.checkProtect(regionService.getRegions(location), attacker, event);
            cancel = false;
        }
        if (cancel) {
            event.setCancelled(true);
        }
    }
}

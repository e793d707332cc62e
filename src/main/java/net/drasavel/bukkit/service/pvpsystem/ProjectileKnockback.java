/*
 * Sets the damage to 0.1 whenever a snowball, egg or ender pearl hits an entity, so these
 * projectiles do almost no harm. Any other damager type falls through the switch unchanged.
 */
package net.drasavel.bukkit.service.pvpsystem;

import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class ProjectileKnockback implements Listener {
    @EventHandler(priority = EventPriority.NORMAL)
    public void onEntityHit(EntityDamageByEntityEvent entity) {
        EntityType type = entity.getDamager().getType();
        switch (type) {
            case SNOWBALL:
            case EGG:
            case ENDER_PEARL:
                entity.setDamage(0.1);
        }

    }
}

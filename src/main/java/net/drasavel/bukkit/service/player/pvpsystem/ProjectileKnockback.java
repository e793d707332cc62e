/*
 * Listener that sets the damage of hits by snowballs, eggs and ender pearls to 0.1, at NORMAL
 * priority, leaving every other damager's damage unchanged.
 */
package net.drasavel.bukkit.service.player.pvpsystem;

import org.bukkit.entity.EntityType;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.entity.EntityDamageByEntityEvent;

public class ProjectileKnockback implements Listener {

  @EventHandler(priority = EventPriority.NORMAL)
  public void onEntityHit(EntityDamageByEntityEvent event) {
    EntityType type = event.getDamager().getType();
    switch (type) {
      case SNOWBALL:
      case EGG:
      case ENDER_PEARL:
        event.setDamage(0.1);
      default:
        break;
    }
  }
}

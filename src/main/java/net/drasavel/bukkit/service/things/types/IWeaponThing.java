package net.drasavel.bukkit.service.things.types;

import org.bukkit.entity.Player;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.inventory.ItemStack;

/**
 * A thing that reacts when the player holding it hits an entity.
 */
public interface IWeaponThing {

    void onEntityDamage(ItemStack stack, Player player, EntityDamageByEntityEvent event);
}

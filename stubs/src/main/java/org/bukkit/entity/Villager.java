// Stand-in for the Bukkit API (host server): Villager, the entity class of VILLAGER, so that an entity made for that
// class is a villager.
package org.bukkit.entity;

public interface Villager extends LivingEntity {
}

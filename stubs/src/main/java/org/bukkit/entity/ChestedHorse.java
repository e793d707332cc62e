// Stand-in for the Bukkit API (host server): ChestedHorse, a horse-like animal that can carry a chest.
package org.bukkit.entity;

public interface ChestedHorse extends LivingEntity {
    boolean isCarryingChest();

    void setCarryingChest(boolean chest);
}

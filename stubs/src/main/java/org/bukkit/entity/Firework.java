// Stand-in for the Bukkit API (host server): Firework, a flying firework rocket.
package org.bukkit.entity;

import org.bukkit.inventory.meta.FireworkMeta;

public interface Firework extends Projectile {
    FireworkMeta getFireworkMeta();

    void setFireworkMeta(FireworkMeta meta);

    void detonate();
}

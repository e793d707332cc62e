// Stand-in for CraftBukkit 1.16.1 (host server): CraftFirework, a rocket with its meta; detonating removes it.
package org.bukkit.craftbukkit.v1_16_R1.entity;

import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.craftbukkit.v1_16_R1.CraftServer;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.inventory.meta.FireworkMeta;

public class CraftFirework extends CraftProjectile implements Firework {
    private FireworkMeta meta = (FireworkMeta) Bukkit.getItemFactory().getItemMeta(Material.FIREWORK_ROCKET);

    public CraftFirework(CraftServer server, UUID uniqueId, Location location) {
        super(server, EntityType.FIREWORK, uniqueId, location);
    }

    @Override
    public FireworkMeta getFireworkMeta() {
        return meta.clone();
    }

    @Override
    public void setFireworkMeta(FireworkMeta meta) {
        this.meta = meta.clone();
    }

    @Override
    public void detonate() {
        // Removes the rocket at once with no explosion, whereas CraftBukkit makes it explode at
        // its next chance.
        remove();
    }
}

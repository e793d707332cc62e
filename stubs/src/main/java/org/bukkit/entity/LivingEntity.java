// Stand-in for the Bukkit API (host server): LivingEntity, a creature with health, effects and equipment.
package org.bukkit.entity;

import java.util.Collection;
import java.util.Set;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attributable;
import org.bukkit.block.Block;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.projectiles.ProjectileSource;

public interface LivingEntity extends Attributable, Damageable, ProjectileSource {
    double getEyeHeight();

    Location getEyeLocation();

    Block getTargetBlock(Set<Material> transparent, int maxDistance);

    Entity getTargetEntity(int maxDistance);

    int getRemainingAir();

    void setRemainingAir(int ticks);

    int getNoDamageTicks();

    void setNoDamageTicks(int ticks);

    Player getKiller();

    boolean addPotionEffect(PotionEffect effect);

    boolean addPotionEffect(PotionEffect effect, boolean force);

    boolean hasPotionEffect(PotionEffectType type);

    PotionEffect getPotionEffect(PotionEffectType type);

    void removePotionEffect(PotionEffectType type);

    Collection<PotionEffect> getActivePotionEffects();

    EntityEquipment getEquipment();

    boolean isGliding();

    void setGliding(boolean gliding);

    void setAI(boolean ai);

    boolean hasAI();

    void setCollidable(boolean collidable);

    boolean isCollidable();
}

// Stand-in for the Bukkit API (host server): EntityDamageEvent, an entity takes damage (base damage and modifiers).
package org.bukkit.event.entity;

import java.util.EnumMap;
import java.util.Map;

import org.bukkit.entity.Entity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class EntityDamageEvent extends EntityEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final Map<DamageModifier, Double> modifiers = new EnumMap<>(DamageModifier.class);
    private final DamageCause cause;
    private boolean cancelled;

    public EntityDamageEvent(Entity damagee, DamageCause cause, double damage) {
        super(damagee);
        this.cause = cause;
        modifiers.put(DamageModifier.BASE, damage);
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    /**
     * Bukkit keeps the values from construction, but this stub reads the live map, so the result
     * follows later setDamage calls.
     */
    public double getOriginalDamage(DamageModifier type) {
        return modifiers.getOrDefault(type, 0.0);
    }

    /**
     * Bukkit throws UnsupportedOperationException for a modifier that is not already applicable,
     * but this stub just adds it to the map.
     */
    public void setDamage(DamageModifier type, double damage) {
        modifiers.put(type, damage);
    }

    public double getDamage(DamageModifier type) {
        return modifiers.getOrDefault(type, 0.0);
    }

    public boolean isApplicable(DamageModifier type) {
        return modifiers.containsKey(type);
    }

    public double getDamage() {
        return getDamage(DamageModifier.BASE);
    }

    public final double getFinalDamage() {
        double damage = 0;
        for (double value : modifiers.values()) {
            damage += value;
        }
        return damage;
    }

    public void setDamage(double damage) {
        modifiers.put(DamageModifier.BASE, damage);
    }

    public DamageCause getCause() {
        return cause;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }

    public enum DamageModifier {
        BASE,
        HARD_HAT,
        BLOCKING,
        ARMOR,
        RESISTANCE,
        MAGIC,
        ABSORPTION
    }

    public enum DamageCause {
        CONTACT,
        ENTITY_ATTACK,
        ENTITY_SWEEP_ATTACK,
        PROJECTILE,
        SUFFOCATION,
        FALL,
        FIRE,
        FIRE_TICK,
        MELTING,
        LAVA,
        DROWNING,
        BLOCK_EXPLOSION,
        ENTITY_EXPLOSION,
        VOID,
        LIGHTNING,
        SUICIDE,
        STARVATION,
        POISON,
        MAGIC,
        WITHER,
        FALLING_BLOCK,
        THORNS,
        DRAGON_BREATH,
        CUSTOM,
        FLY_INTO_WALL,
        HOT_FLOOR,
        CRAMMING,
        DRYOUT
    }
}

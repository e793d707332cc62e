// Stand-in for CraftBukkit 1.16.1 (host server): CraftLivingEntity, health, potion effects, attributes and equipment.
package org.bukkit.craftbukkit.v1_16_R1.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.attribute.Attribute;
import org.bukkit.attribute.AttributeInstance;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_16_R1.CraftServer;
import org.bukkit.craftbukkit.v1_16_R1.attribute.CraftAttributeInstance;
import org.bukkit.craftbukkit.v1_16_R1.inventory.CraftEntityEquipment;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;
import org.bukkit.potion.PotionEffectType;
import org.bukkit.util.Vector;

public class CraftLivingEntity extends CraftEntity implements LivingEntity {
    private final Map<Attribute, AttributeInstance> attributes = new EnumMap<>(Attribute.class);
    private final Map<PotionEffectType, PotionEffect> effects = new LinkedHashMap<>();
    private EntityEquipment equipment;
    private double health;
    private int remainingAir = 300;
    private int noDamageTicks;
    private Player killer;
    private boolean gliding;
    private boolean ai = true;
    private boolean collidable = true;

    public CraftLivingEntity(CraftServer server, EntityType type, UUID uniqueId, Location location) {
        super(server, type, uniqueId, location);
        this.health = getMaxHealth();
    }

    protected EntityEquipment createEquipment() {
        return new CraftEntityEquipment(this);
    }

    @Override
    public AttributeInstance getAttribute(Attribute attribute) {
        return attributes.computeIfAbsent(attribute, CraftAttributeInstance::new);
    }

    @Override
    public void damage(double amount) {
        damage(amount, null);
    }

    /**
     * Takes health off directly and floors it at 0, with no damage event, armor reduction or
     * no-damage-tick check, all of which the server applies when it damages an entity.
     */
    @Override
    public void damage(double amount, Entity source) {
        if (source instanceof Player) {
            killer = (Player) source;
        }
        setHealth(Math.max(0, health - amount));
    }

    @Override
    public double getHealth() {
        return health;
    }

    @Override
    public void setHealth(double health) {
        if (health < 0 || health > getMaxHealth()) {
            throw new IllegalArgumentException("Health must be between 0 and " + getMaxHealth() + "(" + health + ")");
        }
        this.health = health;
    }

    @Override
    public double getMaxHealth() {
        return getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
    }

    @Override
    public void setMaxHealth(double health) {
        // Accepts zero or negative values here, while the server rejects any maximum health that
        // is not above 0.
        getAttribute(Attribute.GENERIC_MAX_HEALTH).setBaseValue(health);
        if (this.health > health) {
            this.health = health;
        }
    }

    @Override
    public double getEyeHeight() {
        // Fixed at the standing player eye height for every entity type and pose, whereas the
        // server reports each entity's own head height.
        return 1.62;
    }

    @Override
    public Location getEyeLocation() {
        return getLocation().add(0, getEyeHeight(), 0);
    }

    @Override
    public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
        Location eye = getEyeLocation();
        Vector step = eye.getDirection().multiply(0.25);
        Block block = eye.getBlock();
        for (int i = 0; i < Math.min(maxDistance, 120) * 4; i++) {
            block = eye.add(step).getBlock();
            boolean passes = transparent == null ? block.getType().isAir() : transparent.contains(block.getType());
            if (!passes) {
                break;
            }
        }
        return block;
    }

    @Override
    public Entity getTargetEntity(int maxDistance) {
        Location eye = getEyeLocation();
        Vector step = eye.getDirection().multiply(0.25);
        for (int i = 0; i < Math.min(maxDistance, 120) * 4; i++) {
            for (Entity entity : eye.add(step).getWorld().getNearbyEntities(eye, 0.5, 1, 0.5)) {
                if (entity != this) {
                    return entity;
                }
            }
            if (!eye.getBlock().getType().isAir()) {
                return null;
            }
        }
        return null;
    }

    @Override
    public int getRemainingAir() {
        return remainingAir;
    }

    @Override
    public void setRemainingAir(int ticks) {
        remainingAir = ticks;
    }

    @Override
    public int getNoDamageTicks() {
        return noDamageTicks;
    }

    @Override
    public void setNoDamageTicks(int ticks) {
        noDamageTicks = ticks;
    }

    @Override
    public Player getKiller() {
        return killer;
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect) {
        return addPotionEffect(effect, false);
    }

    @Override
    public boolean addPotionEffect(PotionEffect effect, boolean force) {
        // Replaces any effect of the same type outright, ignoring force, whereas the server merges
        // the new effect with the existing one.
        effects.put(effect.getType(), effect);
        return true;
    }

    @Override
    public boolean hasPotionEffect(PotionEffectType type) {
        return effects.containsKey(type);
    }

    @Override
    public PotionEffect getPotionEffect(PotionEffectType type) {
        return effects.get(type);
    }

    @Override
    public void removePotionEffect(PotionEffectType type) {
        effects.remove(type);
    }

    @Override
    public Collection<PotionEffect> getActivePotionEffects() {
        return new ArrayList<>(effects.values());
    }

    @Override
    public EntityEquipment getEquipment() {
        if (equipment == null) {
            equipment = createEquipment();
        }
        return equipment;
    }

    @Override
    public boolean isGliding() {
        return gliding;
    }

    @Override
    public void setGliding(boolean gliding) {
        this.gliding = gliding;
    }

    @Override
    public void setAI(boolean ai) {
        this.ai = ai;
    }

    @Override
    public boolean hasAI() {
        return ai;
    }

    @Override
    public void setCollidable(boolean collidable) {
        this.collidable = collidable;
    }

    @Override
    public boolean isCollidable() {
        return collidable;
    }

    @Override
    public net.minecraft.server.v1_16_R1.EntityLiving getHandle() {
        return (net.minecraft.server.v1_16_R1.EntityLiving) super.getHandle();
    }
}

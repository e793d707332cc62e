// Stand-in for Minecraft 1.16.1 server internals (NMS): a living entity: health, potion effects and equipment.
package net.minecraft.server.v1_16_R1;

import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.bukkit.craftbukkit.v1_16_R1.inventory.CraftItemStack;
import org.bukkit.entity.LivingEntity;
import org.bukkit.inventory.EntityEquipment;
import org.bukkit.potion.PotionEffect;

public class EntityLiving extends Entity {
    protected static final DataWatcherObject<Float> HEALTH = new DataWatcherObject<>(8);
    /** The colour of the potion particles. */
    private static final DataWatcherObject<Integer> f = new DataWatcherObject<>(9);
    /** Whether the potion particles are the faint (ambient) ones. */
    private static final DataWatcherObject<Boolean> g = new DataWatcherObject<>(10);
    protected static final DataWatcherObject<Optional<BlockPosition>> BED = new DataWatcherObject<>(13);

    private final Map<MobEffectList, MobEffect> effects = new LinkedHashMap<>();
    private final Map<EnumItemSlot, ItemStack> equipment = new EnumMap<>(EnumItemSlot.class);

    public EntityLiving(EntityTypes<?> type, World world) {
        super(type, world);
        // Registers only indices 8, 9, 10 and 13; the server's living entity also registers hand
        // state (7) and stuck arrows and stingers (11, 12).
        datawatcher.register(HEALTH, getMaxHealth());
        datawatcher.register(f, 0);
        datawatcher.register(g, false);
        datawatcher.register(BED, Optional.empty());
    }

    /** Also reads the host's health, potion effects and equipment. */
    @Override
    protected void pull() {
        super.pull();
        LivingEntity living = (LivingEntity) bukkitEntity;
        datawatcher.set(HEALTH, (float) living.getHealth());
        effects.clear();
        for (PotionEffect effect : living.getActivePotionEffects()) {
            addEffect(new MobEffect(MobEffects.of(effect.getType()), effect.getDuration(), effect.getAmplifier(), effect.isAmbient(), effect.hasParticles()));
        }
        EntityEquipment items = living.getEquipment();
        if (items != null) {
            setSlot(EnumItemSlot.MAINHAND, CraftItemStack.asNMSCopy(items.getItemInMainHand()));
            setSlot(EnumItemSlot.OFFHAND, CraftItemStack.asNMSCopy(items.getItemInOffHand()));
            setSlot(EnumItemSlot.HEAD, CraftItemStack.asNMSCopy(items.getHelmet()));
            setSlot(EnumItemSlot.CHEST, CraftItemStack.asNMSCopy(items.getChestplate()));
            setSlot(EnumItemSlot.LEGS, CraftItemStack.asNMSCopy(items.getLeggings()));
            setSlot(EnumItemSlot.FEET, CraftItemStack.asNMSCopy(items.getBoots()));
        }
    }

    public float getMaxHealth() {
        // Fixed at 20 here, where the server reads the max-health attribute.
        return 20.0F;
    }

    public float getHealth() {
        return datawatcher.get(HEALTH);
    }

    public void setHealth(float health) {
        datawatcher.set(HEALTH, Math.max(0.0F, Math.min(health, getMaxHealth())));
    }

    public Collection<MobEffect> getEffects() {
        return effects.values();
    }

    public boolean hasEffect(MobEffectList type) {
        return effects.containsKey(type);
    }

    public void addEffect(MobEffect effect) {
        // Replaces any effect of the same type outright and returns nothing, unlike the server's
        // addEffect, which merges with the existing effect and reports whether it applied.
        effects.put(effect.getMobEffect(), effect);
    }

    /** Whether every effect is ambient (then the particles are faint). */
    public static boolean c(Collection<MobEffect> effects) {
        for (MobEffect effect : effects) {
            if (!effect.isAmbient()) return false;
        }
        return true;
    }

    public ItemStack getEquipment(EnumItemSlot slot) {
        return equipment.getOrDefault(slot, ItemStack.b);
    }

    public void setSlot(EnumItemSlot slot, ItemStack stack) {
        equipment.put(slot, stack == null ? ItemStack.b : stack);
    }

    public float getHeadRotation() {
        return yaw;
    }

    @Override
    public boolean damageEntity(DamageSource source, float amount) {
        return !dead && damageEntity0(source, amount);
    }

    /** Applies the damage to the armour and the health; at zero health the entity dies. */
    protected boolean damageEntity0(DamageSource source, float amount) {
        damageArmor(source, amount);
        setHealth(getHealth() - amount);
        if (getHealth() <= 0.0F) {
            dropDeathLoot(source, 0, false);
            die();
        }
        return true;
    }

    /** Wears the armour; the stand-in's items have no durability to wear. */
    protected void damageArmor(DamageSource source, float amount) {
    }

    /** Drops the loot; the stand-in's entities carry none. */
    protected void dropDeathLoot(DamageSource source, int looting, boolean killedByPlayer) {
    }

    @Override
    public Packet O() {
        return new PacketPlayOutSpawnEntityLiving(this);
    }
}

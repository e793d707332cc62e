// Stand-in for the Bukkit API (host server): PotionEffect, an effect type with duration and amplifier.
package org.bukkit.potion;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import org.bukkit.configuration.serialization.ConfigurationSerializable;
import org.bukkit.configuration.serialization.SerializableAs;

@SerializableAs("PotionEffect")
public class PotionEffect implements ConfigurationSerializable {
    private final int amplifier;
    private final int duration;
    private final PotionEffectType type;
    private final boolean ambient;
    private final boolean particles;
    private final boolean icon;

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles,
            boolean icon) {
        this.type = Objects.requireNonNull(type, "effect type cannot be null");
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.particles = particles;
        this.icon = icon;
    }

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient, boolean particles) {
        this(type, duration, amplifier, ambient, particles, particles);
    }

    public PotionEffect(PotionEffectType type, int duration, int amplifier, boolean ambient) {
        this(type, duration, amplifier, ambient, true);
    }

    public PotionEffect(PotionEffectType type, int duration, int amplifier) {
        this(type, duration, amplifier, true);
    }

    public PotionEffect(Map<String, Object> map) {
        // Bukkit throws IllegalArgumentException when effect, duration or amplifier is missing or
        // not an Integer, and NoSuchElementException for an unknown effect id. Here these fail as
        // NullPointerException or ClassCastException instead, and any Number is accepted, so a
        // duration of 2.5 is read as 2.
        this(PotionEffectType.getById(((Number) map.get("effect")).intValue()), ((Number) map.get("duration")).intValue(),
                ((Number) map.get("amplifier")).intValue(), bool(map, "ambient", false), bool(map, "has-particles", true),
                bool(map, "has-icon", bool(map, "has-particles", true)));
    }

    private static boolean bool(Map<String, Object> map, String key, boolean def) {
        Object value = map.get(key);
        return value instanceof Boolean ? (Boolean) value : def;
    }

    @Override
    public Map<String, Object> serialize() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("effect", type.getId());
        map.put("duration", duration);
        map.put("amplifier", amplifier);
        map.put("ambient", ambient);
        map.put("has-particles", particles);
        map.put("has-icon", icon);
        return map;
    }

    public int getAmplifier() {
        return amplifier;
    }

    public int getDuration() {
        return duration;
    }

    public PotionEffectType getType() {
        return type;
    }

    public boolean isAmbient() {
        return ambient;
    }

    public boolean hasParticles() {
        return particles;
    }

    public boolean hasIcon() {
        return icon;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof PotionEffect)) {
            return false;
        }
        PotionEffect that = (PotionEffect) obj;
        return type.equals(that.type) && ambient == that.ambient && amplifier == that.amplifier
                && duration == that.duration && particles == that.particles && icon == that.icon;
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, ambient, amplifier, duration, particles, icon);
    }

    @Override
    public String toString() {
        return type.getName() + (ambient ? ":(" : ":") + duration + "t-x" + amplifier + (ambient ? ")" : "");
    }
}

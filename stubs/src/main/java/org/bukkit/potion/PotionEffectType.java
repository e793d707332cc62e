// Stand-in for the Bukkit API (host server): PotionEffectType, the 1.16 effects by id and name.
package org.bukkit.potion;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Color;

public abstract class PotionEffectType {
    private static final PotionEffectType[] byId = new PotionEffectType[33];
    private static final Map<String, PotionEffectType> byName = new HashMap<>();

    public static final PotionEffectType SPEED = new Simple(1, "SPEED", 0x7CAFC6);
    public static final PotionEffectType SLOW = new Simple(2, "SLOW", 0x5A6C81);
    public static final PotionEffectType FAST_DIGGING = new Simple(3, "FAST_DIGGING", 0xD9C043);
    public static final PotionEffectType SLOW_DIGGING = new Simple(4, "SLOW_DIGGING", 0x4A4217);
    public static final PotionEffectType INCREASE_DAMAGE = new Simple(5, "INCREASE_DAMAGE", 0x932423);
    public static final PotionEffectType HEAL = new Simple(6, "HEAL", 0xF82423);
    public static final PotionEffectType HARM = new Simple(7, "HARM", 0x430A09);
    public static final PotionEffectType JUMP = new Simple(8, "JUMP", 0x22FF4C);
    public static final PotionEffectType CONFUSION = new Simple(9, "CONFUSION", 0x551D4A);
    public static final PotionEffectType REGENERATION = new Simple(10, "REGENERATION", 0xCD5CAB);
    public static final PotionEffectType DAMAGE_RESISTANCE = new Simple(11, "DAMAGE_RESISTANCE", 0x99453A);
    public static final PotionEffectType FIRE_RESISTANCE = new Simple(12, "FIRE_RESISTANCE", 0xE49A3A);
    public static final PotionEffectType WATER_BREATHING = new Simple(13, "WATER_BREATHING", 0x2E5299);
    public static final PotionEffectType INVISIBILITY = new Simple(14, "INVISIBILITY", 0x7F8392);
    public static final PotionEffectType BLINDNESS = new Simple(15, "BLINDNESS", 0x1F1F23);
    public static final PotionEffectType NIGHT_VISION = new Simple(16, "NIGHT_VISION", 0x1F1FA1);
    public static final PotionEffectType HUNGER = new Simple(17, "HUNGER", 0x587653);
    public static final PotionEffectType WEAKNESS = new Simple(18, "WEAKNESS", 0x484D48);
    public static final PotionEffectType POISON = new Simple(19, "POISON", 0x4E9331);
    public static final PotionEffectType WITHER = new Simple(20, "WITHER", 0x352A27);
    public static final PotionEffectType HEALTH_BOOST = new Simple(21, "HEALTH_BOOST", 0xF87D23);
    public static final PotionEffectType ABSORPTION = new Simple(22, "ABSORPTION", 0x2552A5);
    public static final PotionEffectType SATURATION = new Simple(23, "SATURATION", 0xF82423);
    public static final PotionEffectType GLOWING = new Simple(24, "GLOWING", 0x94A061);
    public static final PotionEffectType LEVITATION = new Simple(25, "LEVITATION", 0xCEFFFF);
    public static final PotionEffectType LUCK = new Simple(26, "LUCK", 0x339900);
    public static final PotionEffectType UNLUCK = new Simple(27, "UNLUCK", 0xC0A44D);
    public static final PotionEffectType SLOW_FALLING = new Simple(28, "SLOW_FALLING", 0xFFEFD1);
    public static final PotionEffectType CONDUIT_POWER = new Simple(29, "CONDUIT_POWER", 0x1DC2D1);
    public static final PotionEffectType DOLPHINS_GRACE = new Simple(30, "DOLPHINS_GRACE", 0x88A3BE);
    public static final PotionEffectType BAD_OMEN = new Simple(31, "BAD_OMEN", 0x0B6138);
    public static final PotionEffectType HERO_OF_THE_VILLAGE = new Simple(32, "HERO_OF_THE_VILLAGE", 0x44FF44);

    private final int id;

    protected PotionEffectType(int id) {
        this.id = id;
    }

    public PotionEffect createEffect(int duration, int amplifier) {
        return new PotionEffect(this, isInstant() ? 1 : (int) (duration * getDurationModifier()), amplifier);
    }

    public abstract double getDurationModifier();

    public int getId() {
        return id;
    }

    public abstract String getName();

    public abstract boolean isInstant();

    public abstract Color getColor();

    @Override
    public boolean equals(Object obj) {
        return obj instanceof PotionEffectType && ((PotionEffectType) obj).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }

    @Override
    public String toString() {
        return "PotionEffectType[" + id + ", " + getName() + "]";
    }

    public static PotionEffectType getById(int id) {
        return id >= 0 && id < byId.length ? byId[id] : null;
    }

    public static PotionEffectType getByName(String name) {
        // Bukkit rejects a null name with IllegalArgumentException; here a null name fails with
        // NullPointerException from toLowerCase.
        return byName.get(name.toLowerCase(Locale.ENGLISH));
    }

    public static PotionEffectType[] values() {
        PotionEffectType[] result = new PotionEffectType[byId.length - 1];
        System.arraycopy(byId, 1, result, 0, result.length);
        return result;
    }

    private static final class Simple extends PotionEffectType {
        private final String name;
        private final Color color;

        Simple(int id, String name, int rgb) {
            super(id);
            this.name = name;
            this.color = Color.fromRGB(rgb);
            // In Bukkit these constants register nothing: the tables are filled when the server
            // registers its own types, and setting an id or name twice throws. Here each Simple
            // fills them as the class loads, so lookups work without a server, and a repeated id
            // or name would just replace the earlier entry.
            byId[id] = this;
            byName.put(name.toLowerCase(Locale.ENGLISH), this);
        }

        @Override
        public double getDurationModifier() {
            return 1.0;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public boolean isInstant() {
            // Bukkit takes this from the server's own effect implementation; this stub treats only
            // ids 6, 7 and 23 as instant.
            return getId() == 6 || getId() == 7 || getId() == 23;
        }

        @Override
        public Color getColor() {
            return color;
        }
    }
}

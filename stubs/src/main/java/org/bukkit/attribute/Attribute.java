// Stand-in for the Bukkit API (host server): Attribute, the 1.16 entity attributes.
package org.bukkit.attribute;

public enum Attribute {
    GENERIC_MAX_HEALTH(20),
    GENERIC_FOLLOW_RANGE(32),
    GENERIC_KNOCKBACK_RESISTANCE(0),
    GENERIC_MOVEMENT_SPEED(0.1),
    GENERIC_FLYING_SPEED(0.4),
    GENERIC_ATTACK_DAMAGE(1),
    GENERIC_ATTACK_KNOCKBACK(0),
    GENERIC_ATTACK_SPEED(4),
    GENERIC_ARMOR(0),
    GENERIC_ARMOR_TOUGHNESS(0),
    GENERIC_LUCK(0),
    HORSE_JUMP_STRENGTH(0.7),
    ZOMBIE_SPAWN_REINFORCEMENTS(0);

    private final double defaultValue;

    Attribute(double defaultValue) {
        this.defaultValue = defaultValue;
    }

    /**
     * An addition of this stub; Bukkit's Attribute has no getDefaultValue.
     */
    public double getDefaultValue() {
        return defaultValue;
    }
}

package net.drasavel.bukkit.api.region;

/**
 * Flags a region can set; the value of each is kept as text, e.g. "allow", "deny" or "member".
 */
public enum FlagType {
    TIME,
    WEATHER,
    PVP,
    HUNGER,
    FLY,
    PROTECT,
    DAMAGE_ENTITY,
    DAMAGE_PLAYER,
    WITHER_DAMAGE,
    CONTAINER,
    PLACE,
    BREAK,
    USE,
    IGNITE,
    ENTITY_EXPLODE,
    DENY_SPAWN,
    PLAYER_SPAWN_ENTITY;

    /**
     * The flag of the name in any case, e.g. "pvp"; null for an unknown name.
     */
    public static FlagType forName(String name) {
        for (FlagType type : values()) {
            if (type.name().equalsIgnoreCase(name)) {
                return type;
            }
        }
        return null;
    }
}

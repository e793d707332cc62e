// Stand-in for the Bukkit API (host server): EntityType, the 1.16 entity types with their keys and legacy ids.
package org.bukkit.entity;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.bukkit.Keyed;
import org.bukkit.NamespacedKey;

public enum EntityType implements Keyed {
    /**
     * Many types here carry a broad class such as LivingEntity or Entity, so getEntityClass is
     * less specific than in Bukkit, which names a dedicated interface for most types; isAlive
     * still follows the class given here, so a type listed with Entity.class or a projectile class
     * counts as not alive.
     */
    DROPPED_ITEM("item", Item.class, 1),
    EXPERIENCE_ORB("experience_orb", Entity.class, 2),
    AREA_EFFECT_CLOUD("area_effect_cloud", Entity.class, 3),
    ELDER_GUARDIAN("elder_guardian", LivingEntity.class, 4),
    WITHER_SKELETON("wither_skeleton", LivingEntity.class, 5),
    STRAY("stray", LivingEntity.class, 6),
    EGG("egg", Projectile.class, 7),
    LEASH_HITCH("leash_knot", Entity.class, 8),
    PAINTING("painting", Entity.class, 9),
    ARROW("arrow", Projectile.class, 10),
    SNOWBALL("snowball", Projectile.class, 11),
    FIREBALL("fireball", Projectile.class, 12),
    SMALL_FIREBALL("small_fireball", Projectile.class, 13),
    ENDER_PEARL("ender_pearl", Projectile.class, 14),
    ENDER_SIGNAL("eye_of_ender", Entity.class, 15),
    SPLASH_POTION("potion", Projectile.class, 16),
    THROWN_EXP_BOTTLE("experience_bottle", Projectile.class, 17),
    ITEM_FRAME("item_frame", Entity.class, 18),
    WITHER_SKULL("wither_skull", Projectile.class, 19),
    PRIMED_TNT("tnt", Entity.class, 20),
    FALLING_BLOCK("falling_block", Entity.class, 21),
    FIREWORK("firework_rocket", Firework.class, 22),
    HUSK("husk", LivingEntity.class, 23),
    SPECTRAL_ARROW("spectral_arrow", Projectile.class, 24),
    SHULKER_BULLET("shulker_bullet", Projectile.class, 25),
    DRAGON_FIREBALL("dragon_fireball", Projectile.class, 26),
    ZOMBIE_VILLAGER("zombie_villager", LivingEntity.class, 27),
    SKELETON_HORSE("skeleton_horse", LivingEntity.class, 28),
    ZOMBIE_HORSE("zombie_horse", LivingEntity.class, 29),
    ARMOR_STAND("armor_stand", ArmorStand.class, 30),
    DONKEY("donkey", ChestedHorse.class, 31),
    MULE("mule", ChestedHorse.class, 32),
    EVOKER_FANGS("evoker_fangs", Entity.class, 33),
    EVOKER("evoker", LivingEntity.class, 34),
    VEX("vex", LivingEntity.class, 35),
    VINDICATOR("vindicator", LivingEntity.class, 36),
    ILLUSIONER("illusioner", LivingEntity.class, 37),
    MINECART_COMMAND("command_block_minecart", Entity.class, 40),
    BOAT("boat", Entity.class, 41),
    MINECART("minecart", Entity.class, 42),
    MINECART_CHEST("chest_minecart", Entity.class, 43),
    MINECART_FURNACE("furnace_minecart", Entity.class, 44),
    MINECART_TNT("tnt_minecart", Entity.class, 45),
    MINECART_HOPPER("hopper_minecart", Entity.class, 46),
    MINECART_MOB_SPAWNER("spawner_minecart", Entity.class, 47),
    CREEPER("creeper", LivingEntity.class, 50),
    SKELETON("skeleton", LivingEntity.class, 51),
    SPIDER("spider", LivingEntity.class, 52),
    GIANT("giant", LivingEntity.class, 53),
    ZOMBIE("zombie", LivingEntity.class, 54),
    SLIME("slime", LivingEntity.class, 55),
    GHAST("ghast", LivingEntity.class, 56),
    ZOMBIFIED_PIGLIN("zombified_piglin", LivingEntity.class, 57),
    ENDERMAN("enderman", LivingEntity.class, 58),
    CAVE_SPIDER("cave_spider", LivingEntity.class, 59),
    SILVERFISH("silverfish", LivingEntity.class, 60),
    BLAZE("blaze", LivingEntity.class, 61),
    MAGMA_CUBE("magma_cube", LivingEntity.class, 62),
    ENDER_DRAGON("ender_dragon", LivingEntity.class, 63),
    WITHER("wither", LivingEntity.class, 64),
    BAT("bat", LivingEntity.class, 65),
    WITCH("witch", LivingEntity.class, 66),
    ENDERMITE("endermite", LivingEntity.class, 67),
    GUARDIAN("guardian", LivingEntity.class, 68),
    SHULKER("shulker", LivingEntity.class, 69),
    PIG("pig", LivingEntity.class, 90),
    SHEEP("sheep", LivingEntity.class, 91),
    COW("cow", LivingEntity.class, 92),
    CHICKEN("chicken", LivingEntity.class, 93),
    SQUID("squid", LivingEntity.class, 94),
    WOLF("wolf", LivingEntity.class, 95),
    MUSHROOM_COW("mooshroom", LivingEntity.class, 96),
    SNOWMAN("snow_golem", LivingEntity.class, 97),
    OCELOT("ocelot", LivingEntity.class, 98),
    IRON_GOLEM("iron_golem", LivingEntity.class, 99),
    HORSE("horse", LivingEntity.class, 100),
    RABBIT("rabbit", LivingEntity.class, 101),
    POLAR_BEAR("polar_bear", LivingEntity.class, 102),
    LLAMA("llama", ChestedHorse.class, 103),
    LLAMA_SPIT("llama_spit", Projectile.class, 104),
    PARROT("parrot", LivingEntity.class, 105),
    VILLAGER("villager", Villager.class, 120),
    ENDER_CRYSTAL("end_crystal", EnderCrystal.class, 200),
    TURTLE("turtle", LivingEntity.class, -1),
    PHANTOM("phantom", LivingEntity.class, -1),
    TRIDENT("trident", Projectile.class, -1),
    COD("cod", LivingEntity.class, -1),
    SALMON("salmon", LivingEntity.class, -1),
    PUFFERFISH("pufferfish", LivingEntity.class, -1),
    TROPICAL_FISH("tropical_fish", LivingEntity.class, -1),
    DROWNED("drowned", LivingEntity.class, -1),
    DOLPHIN("dolphin", LivingEntity.class, -1),
    CAT("cat", LivingEntity.class, -1),
    PANDA("panda", LivingEntity.class, -1),
    PILLAGER("pillager", LivingEntity.class, -1),
    RAVAGER("ravager", LivingEntity.class, -1),
    TRADER_LLAMA("trader_llama", ChestedHorse.class, -1),
    WANDERING_TRADER("wandering_trader", LivingEntity.class, -1),
    FOX("fox", LivingEntity.class, -1),
    BEE("bee", LivingEntity.class, -1),
    HOGLIN("hoglin", LivingEntity.class, -1),
    PIGLIN("piglin", LivingEntity.class, -1),
    STRIDER("strider", LivingEntity.class, -1),
    ZOGLIN("zoglin", LivingEntity.class, -1),
    FISHING_HOOK("fishing_bobber", FishHook.class, -1),
    LIGHTNING("lightning_bolt", LightningStrike.class, -1),
    PLAYER("player", Player.class, -1),
    UNKNOWN(null, null, -1);

    private static final Map<String, EntityType> NAME_MAP = new HashMap<>();
    private static final Map<Short, EntityType> ID_MAP = new HashMap<>();
    private final String name;
    private final Class<? extends Entity> clazz;
    private final short typeId;

    static {
        for (EntityType type : values()) {
            if (type.name != null) {
                NAME_MAP.put(type.name, type);
            }
            if (type.typeId > 0) {
                ID_MAP.put(type.typeId, type);
            }
        }
        NAME_MAP.put("xp_orb", EXPERIENCE_ORB);
        NAME_MAP.put("eye_of_ender_signal", ENDER_SIGNAL);
        NAME_MAP.put("xp_bottle", THROWN_EXP_BOTTLE);
        NAME_MAP.put("fireworks_rocket", FIREWORK);
        NAME_MAP.put("evocation_fangs", EVOKER_FANGS);
        NAME_MAP.put("evocation_illager", EVOKER);
        NAME_MAP.put("vindication_illager", VINDICATOR);
        NAME_MAP.put("illusion_illager", ILLUSIONER);
        NAME_MAP.put("commandblock_minecart", MINECART_COMMAND);
        NAME_MAP.put("snowman", SNOWMAN);
        NAME_MAP.put("villager_golem", IRON_GOLEM);
        NAME_MAP.put("ender_crystal", ENDER_CRYSTAL);
        NAME_MAP.put("zombie_pigman", ZOMBIFIED_PIGLIN);
    }

    EntityType(String name, Class<? extends Entity> clazz, int typeId) {
        this.name = name;
        this.clazz = clazz;
        this.typeId = (short) typeId;
    }

    public String getName() {
        return name;
    }

    @Override
    public NamespacedKey getKey() {
        if (name == null) {
            throw new IllegalArgumentException("EntityType doesn't have key! Is it UNKNOWN?");
        }
        return NamespacedKey.minecraft(name);
    }

    public Class<? extends Entity> getEntityClass() {
        return clazz;
    }

    public short getTypeId() {
        return typeId;
    }

    public static EntityType fromName(String name) {
        return name == null ? null : NAME_MAP.get(name.toLowerCase(Locale.ENGLISH));
    }

    public static EntityType fromId(int id) {
        return id > Short.MAX_VALUE ? null : ID_MAP.get((short) id);
    }

    public boolean isSpawnable() {
        return clazz != null && this != PLAYER && this != FISHING_HOOK && this != LIGHTNING;
    }

    public boolean isAlive() {
        return clazz != null && LivingEntity.class.isAssignableFrom(clazz);
    }
}

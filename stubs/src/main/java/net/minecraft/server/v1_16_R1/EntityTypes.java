// Stand-in for Minecraft 1.16.1 server internals (NMS): an entity type with its size. The registry holds one per host EntityType, in its order.
package net.minecraft.server.v1_16_R1;

import java.util.LinkedHashMap;
import java.util.Map;

import org.bukkit.entity.EntityType;

public class EntityTypes<T extends Entity> {
    private static final Map<String, EntityTypes<?>> BY_NAME = new LinkedHashMap<>();
    public static final EntityTypes<EntityArmorStand> ARMOR_STAND = a("armor_stand", 0.5F, 1.975F);
    public static final EntityTypes<EntityTippedArrow> ARROW = a("arrow", 0.5F, 0.5F);
    public static final EntityTypes<EntitySnowball> SNOWBALL = a("snowball", 0.25F, 0.25F);
    public static final EntityTypes<EntityItem> ITEM = a("item", 0.25F, 0.25F);
    public static final EntityTypes<EntityPlayer> PLAYER = a("player", 0.6F, 1.8F);

    private final String name;
    private final float width;
    private final float height;

    private EntityTypes(String name, float width, float height) {
        this.name = name;
        this.width = width;
        this.height = height;
    }

    private static <T extends Entity> EntityTypes<T> a(String name, float width, float height) {
        EntityTypes<T> type = new EntityTypes<>(name, width, height);
        BY_NAME.put(name, type);
        return type;
    }

    static void registerAll(IRegistry<EntityTypes<?>> registry) {
        for (EntityType type : EntityType.values()) {
            String name = type.getName();
            // Any host type other than the five declared above gets a 1 by 1 size here, whereas
            // the game gives each entity type its own width and height.
            if (name != null) registry.register(new MinecraftKey(name), BY_NAME.computeIfAbsent(name, key -> new EntityTypes<>(key, 1F, 1F)));
        }
    }

    /** The type of a host entity type; a type without a name gets an unregistered one. */
    public static EntityTypes<?> of(EntityType type) {
        EntityTypes<?> registered = type.getName() == null ? null : IRegistry.ENTITY_TYPE.get(new MinecraftKey(type.getName()));
        return registered != null ? registered : new EntityTypes<>(String.valueOf(type.getName()), 1F, 1F);
    }

    public float getWidth() {
        return width;
    }

    public float getHeight() {
        return height;
    }

    /** The loot table key, "minecraft:entities/<name>". */
    public MinecraftKey i() {
        return new MinecraftKey("minecraft", "entities/" + name);
    }

    @Override
    public String toString() {
        return name;
    }
}

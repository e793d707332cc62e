package net.drasavel.bukkit.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicInteger;

import net.drasavel.bukkit.LibsPlugin;

import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.attribute.Attribute;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Projectile;
import org.bukkit.metadata.FixedMetadataValue;
import org.bukkit.metadata.MetadataValue;

public final class EntityUtils {

    /**
     * Ids of client-side entities come from a range far above the server's own entity ids, so
     * they never meet an id of a real entity.
     */
    private static final AtomicInteger nextEntityId = new AtomicInteger(1_000_000_000);

    /**
     * The key in Bukkit's metadata of an entity under which getMetadata keeps its map.
     */
    private static final String METADATA_MAP = "libs-metadata";

    public static int nextEntityId() {
        return nextEntityId.getAndIncrement();
    }

    /**
     * count new ids, e.g. for count 3 three consecutive ids.
     */
    public static List<Integer> nextEntityId(int count) {
        List<Integer> ids = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            ids.add(nextEntityId());
        }
        return ids;
    }

    /**
     * The shooter of a projectile when it is an entity, otherwise the damager itself.
     */
    public static Entity getDamager(Entity damager) {
        if (damager instanceof Projectile && ((Projectile) damager).getShooter() instanceof Entity) {
            return (Entity) ((Projectile) damager).getShooter();
        }
        return damager;
    }

    public static double getMaxHealth(LivingEntity entity) {
        return entity.getAttribute(Attribute.GENERIC_MAX_HEALTH).getValue();
    }

    /**
     * Whether the entity has Bukkit metadata under the key.
     */
    public static boolean hasMetadata(Entity entity, String key) {
        return entity.hasMetadata(key);
    }

    /**
     * A map of this plug-in's values for the entity, made on first use; it goes away with the
     * entity's Bukkit metadata. Safe to use from any thread.
     */
    @SuppressWarnings("unchecked")
    public static synchronized Map<String, Object> getMetadata(Entity entity) {
        for (MetadataValue value : entity.getMetadata(METADATA_MAP)) {
            if (value.getOwningPlugin() == LibsPlugin.getInstance()) {
                return (Map<String, Object>) value.value();
            }
        }
        Map<String, Object> map = new ConcurrentHashMap<>();
        entity.setMetadata(METADATA_MAP, new FixedMetadataValue(LibsPlugin.getInstance(), map));
        return map;
    }

    /**
     * A firework ball of a random colour bursting at the location.
     */
    public static void fireWorkBall(Location location) {
        Color color = Color.fromRGB(ThreadLocalRandom.current().nextInt(0x1000000));
        FireworkUtils.playFirework(location, FireworkEffect.Type.BALL, color, false, false);
    }

    private EntityUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}

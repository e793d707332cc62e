/*
 * Reads and rewrites entity metadata for the 1.12 server internals. It pulls the data watcher or
 * item list out of spawn and metadata packets, copies items off entities, changes item values, and
 * builds new metadata packets and watchers from item lists. Private packet and watcher fields are
 * reached through reflected Field handles that the static initializer looks up once. Reflection
 * errors are rethrown unchanged through sneakyThrow rather than wrapped. Items read with getItems
 * can be edited with setValue and then passed to createMetadataPacket or createDataWatcher.
 */
package net.drasavel.bukkit.util.nms.v1_12_R1;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import net.drasavel.bukkit.util.DataWatcherNMS;
import net.minecraft.server.v1_12_R1.DataWatcher;
import net.minecraft.server.v1_12_R1.PacketPlayOutEntityMetadata;
import net.minecraft.server.v1_12_R1.PacketPlayOutSpawnEntityLiving;
import net.minecraft.server.v1_12_R1.Vector3f;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftEntity;
import org.bukkit.entity.Entity;
import org.bukkit.util.Vector;

public class v1_12_R1_DataWatcherNMS implements DataWatcherNMS {

    /**
     * Reflected handles to non-public packet and watcher fields, shared by every instance.
     */
    private static final Field spawnLivingPacketDataWatcher;
    private static final Field entityMetadataPacketEntityId;
    private static final Field entityMetadataPacketMetadata;
    private static final Field dataWatcherEntries;

    static {
        // The fields are looked up by the names as they stand, with forceAccess true. If a lookup
        // returns null, requireNonNull throws and class initialization fails.
        spawnLivingPacketDataWatcher = Objects.requireNonNull(FieldUtils.getDeclaredField(PacketPlayOutSpawnEntityLiving.class, "m", true));
        entityMetadataPacketEntityId = Objects.requireNonNull(FieldUtils.getDeclaredField(PacketPlayOutEntityMetadata.class, "a", true));
        entityMetadataPacketMetadata = Objects.requireNonNull(FieldUtils.getDeclaredField(PacketPlayOutEntityMetadata.class, "b", true));
        dataWatcherEntries = Objects.requireNonNull(FieldUtils.getDeclaredField(DataWatcher.class, "d", true));
        // The entries field is final, so its final modifier is stripped to let createDataWatcher
        // replace the whole entry map with set.
        FieldUtils.removeFinalModifier(dataWatcherEntries);
    }

    /**
     * Reads the watcher stored in a living-entity spawn packet. A packet of another class makes
     * Field.get throw IllegalArgumentException, which propagates unchanged.
     */
    @Override
    public DataWatcher getBySpawnEntityLivingPacket(Object spawnEntityLivingPacket) {
        try {
            return (DataWatcher) spawnLivingPacketDataWatcher.get(spawnEntityLivingPacket);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * A non-metadata packet, or a null list field, yields an immutable empty list. Otherwise the
     * packet's own list is returned, not a copy, so edits to it change the packet.
     */
    @Override
    public List<Object> getBySpawnMetadataPacket(Object metadataPacket) {
        try {
            List<Object> result = null;
            if (metadataPacket instanceof PacketPlayOutEntityMetadata) {
                result = (List<Object>) entityMetadataPacketMetadata.get(metadataPacket);
            }
            return result != null ? result : Collections.emptyList();
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public List<Object> getItems(Object dataWatcher) {
        // The list is copied, so callers may remove or reorder entries freely. The items
        // themselves are shared, so setValue on them changes this watcher. A null list from c()
        // yields an empty list.
        if (!(dataWatcher instanceof DataWatcher)) {
            return Collections.emptyList();
        }
        List<?> items = ((DataWatcher) dataWatcher).c();
        return items != null ? new ArrayList<>(items) : new ArrayList<>();
    }

    @Override
    public List<Object> getItems(Entity entity) {
        return getItems(((CraftEntity) entity).getHandle().getDataWatcher());
    }

    /**
     * Returns the item's metadata slot index, read through its watcher object; createDataWatcher
     * keys its map by this value.
     */
    @Override
    public int getIndex(Object dataWatcherItem) {
        return ((DataWatcher.Item<?>) dataWatcherItem).a().a();
    }

    @Override
    public Object getValue(Object dataWatcherItem) {
        return ((DataWatcher.Item<?>) dataWatcherItem).b();
    }

    @Override
    public Vector getVectorValue(Object item) {
        Vector3f vector = (Vector3f) ((DataWatcher.Item<?>) item).b();
        return new Vector(vector.getX(), vector.getY(), vector.getZ());
    }

    /**
     * Any non-String value, including null, gives the literal "NONE" rather than null.
     */
    @Override
    public String getCustomName(Object dataWatcherItem) {
        Object value = getValue(dataWatcherItem);
        return value instanceof String ? (String) value : "NONE";
    }

    @Override
    public void setCustomName(Object dataWatcherItem, String name) {
        setValue(dataWatcherItem, name);
    }

    /**
     * Writes into the item object itself, so every list or watcher holding this item sees the
     * change; the unchecked cast does no type check on value.
     */
    @Override
    public void setValue(Object dataWatcherItem, Object value) {
        ((DataWatcher.Item<Object>) dataWatcherItem).a(value);
    }

    /**
     * Narrows Bukkit's double components to floats, so precision beyond float is lost; for
     * example, 0.1 is stored as the nearest float.
     */
    @Override
    public void setVectorValue(Object dataWatcherItem, Vector value) {
        ((DataWatcher.Item<Vector3f>) dataWatcherItem).a(new Vector3f((float) value.getX(), (float) value.getY(), (float) value.getZ()));
    }

    /**
     * Builds an empty packet with the no-argument constructor and fills in the entity id and item
     * list by reflection. The list is stored as given, so later changes to it alter the packet.
     */
    @Override
    public PacketPlayOutEntityMetadata createMetadataPacket(int entityId, List<Object> items) {
        try {
            PacketPlayOutEntityMetadata packet = new PacketPlayOutEntityMetadata();
            entityMetadataPacketEntityId.set(packet, entityId);
            entityMetadataPacketMetadata.set(packet, items);
            return packet;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Replaces the watcher held by a spawn packet; this is the same field that
     * getBySpawnEntityLivingPacket reads.
     */
    @Override
    public void setDataWatcherSpawnLivingPacket(Object spawnEntityLivingPacket, Object dataWatcher) {
        try {
            spawnLivingPacketDataWatcher.set(spawnEntityLivingPacket, dataWatcher);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Stores items directly as the packet's list; this is the same field that
     * getBySpawnMetadataPacket reads.
     */
    @Override
    public void setItemsMetadataPacket(Object metadataPacket, List<Object> items) {
        try {
            entityMetadataPacketMetadata.set(metadataPacket, items);
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    @Override
    public DataWatcher createDataWatcher(List<Object> items) {
        try {
            // The watcher is built with no owning entity, and its entry map is replaced below.
            DataWatcher dataWatcher = new DataWatcher(null);
            // Keyed by slot index, so a later item with the same index overwrites an earlier one.
            // For example, items at indices 0, 2, 2 leave two entries, and the last index-2 item
            // wins.
            Map<Integer, DataWatcher.Item<?>> map = new Int2ObjectOpenHashMap<>();
            for (Object item : items) {
                // Objects that are not watcher items are skipped silently.
                if (item instanceof DataWatcher.Item<?>) {
                    map.put(getIndex(item), (DataWatcher.Item<?>) item);
                }
            }
            dataWatcherEntries.set(dataWatcher, map);
            return dataWatcher;
        } catch (Throwable e) {
            throw sneakyThrow(e);
        }
    }

    // Rethrows the throwable unchanged without having to declare checked exceptions.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}

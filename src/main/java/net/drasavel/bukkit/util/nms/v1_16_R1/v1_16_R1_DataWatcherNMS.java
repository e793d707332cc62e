/*
 * Reads and edits entity metadata on 1.16 servers, passing watcher items around as plain Object so
 * callers need no server types. Reflective handles, opened once in the static block, reach the
 * entity id and item list of PacketPlayOutEntityMetadata and the entries map of DataWatcher.
 * createMetadataPacket and setItemsMetadataPacket write those packet fields directly, and
 * createDataWatcher swaps in an entries map it builds itself. Both spawn-living-packet methods
 * always throw UnsupportedOperationException. getIndex, getValue and the two vector methods cast
 * without checking, so a wrong object throws ClassCastException.
 */
package net.drasavel.bukkit.util.nms.v1_16_R1;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import lombok.SneakyThrows;

import net.drasavel.bukkit.util.ChatComponentUtils;
import net.drasavel.bukkit.util.DataWatcherNMS;
import net.minecraft.server.v1_16_R1.ChatBaseComponent;
import net.minecraft.server.v1_16_R1.ChatComponentText;
import net.minecraft.server.v1_16_R1.DataWatcher;
import net.minecraft.server.v1_16_R1.IChatBaseComponent;
import net.minecraft.server.v1_16_R1.PacketPlayOutEntityMetadata;
import net.minecraft.server.v1_16_R1.Vector3f;

import org.apache.commons.lang3.reflect.FieldUtils;
import org.bukkit.craftbukkit.v1_16_R1.entity.CraftEntity;
import org.bukkit.entity.Entity;
import org.bukkit.util.Vector;

public class v1_16_R1_DataWatcherNMS implements DataWatcherNMS {
    /**
     * requireNonNull makes class loading fail at once if a field is not found, instead of failing
     * later on first use.
     */
    private static final Field entityMetadataPacketEntityId, entityMetadataPacketMetadata, dataWatcherEntries;

    static {
        entityMetadataPacketEntityId = Objects.requireNonNull(FieldUtils.getDeclaredField(PacketPlayOutEntityMetadata.class, "a", true));
        entityMetadataPacketMetadata = Objects.requireNonNull(FieldUtils.getDeclaredField(PacketPlayOutEntityMetadata.class, "b", true));
        dataWatcherEntries = Objects.requireNonNull(FieldUtils.getDeclaredField(DataWatcher.class, "entries", true));
        // Clearing final here is what lets createDataWatcher replace the watcher's map through
        // this field.
        FieldUtils.removeFinalModifier(dataWatcherEntries);
    }

    @Override
    public DataWatcher getBySpawnEntityLivingPacket(final Object packet_) {
        throw new UnsupportedOperationException("1.16 implementation of PacketPlayOutSpawnEntityLiving doesn't contain DataWatcher object");
    }

    @Override
    @SneakyThrows
    public List<Object> getBySpawnMetadataPacket(final Object packet_) {
        // Returns the packet's own list, not a copy, so changes to it alter the packet; the cast
        // is unchecked.
        return (List<Object>) entityMetadataPacketMetadata.get(packet_);
    }

    @Override
    public List<Object> getItems(final Object dataWatcher) {
        // Copying keeps caller edits out of the watcher. Null or any non-DataWatcher input gives
        // an immutable empty list, and adding to that list throws. A watcher with no entries,
        // whose c() is null, gives an empty list.
        if (!(dataWatcher instanceof DataWatcher)) {
            return Collections.emptyList();
        }
        List<?> items = ((DataWatcher) dataWatcher).c();
        return items != null ? new ArrayList<>(items) : new ArrayList<>();
    }

    @Override
    public List<Object> getItems(final Entity entity) {
        // The cast requires a CraftBukkit entity; the live watcher's items come back as a copy
        // through the Object overload.
        return getItems(((CraftEntity) entity).getHandle().getDataWatcher());
    }

    @Override
    public int getIndex(final Object dataWatcherItem_) {
        // The index read here is also the key createDataWatcher stores the item under.
        return ((DataWatcher.Item<?>) dataWatcherItem_).a().a();
    }

    @Override
    public Object getValue(final Object dataWatcherItem_) {
        return ((DataWatcher.Item<?>) dataWatcherItem_).b();
    }

    @Override
    public Vector getVectorValue(final Object dataWatcherItem_) {
        // Only valid for items holding a Vector3f; the float components widen to double for the
        // Bukkit Vector.
        final Vector3f vector = (Vector3f) ((DataWatcher.Item<?>) dataWatcherItem_).b();
        return new Vector(vector.getX(), vector.getY(), vector.getZ());
    }

    @Override
    public String getCustomName(Object dataWatcherItem_) {
        Object value = getValue(dataWatcherItem_);
        // Cases, traced: an Optional holding a component gives its JSON turned into text; an empty
        // Optional or one holding anything else gives ""; a bare component is converted the same
        // way; null gives "EMPTY"; any other non-String value throws ClassCastException at the
        // final cast.
        if (value instanceof Optional) {
            value = ((Optional<?>) value).orElse(null);
            if (!(value instanceof ChatBaseComponent)) {
                return "";
            }
        }
        if (value instanceof ChatBaseComponent) {
            value = ChatComponentUtils.jsonToText(IChatBaseComponent.ChatSerializer.componentToJson((ChatBaseComponent) value));
        }
        return value != null ? (String) value : "EMPTY";
    }

    @Override
    public void setCustomName(final Object dataWatcherItem_, final String value) {
        // Stores the text as a component inside Optional, the same shape getCustomName unwraps.
        setValue(dataWatcherItem_, Optional.of(new ChatComponentText(value)));
    }

    @Override
    public void setValue(final Object dataWatcherItem_, final Object value) {
        // Input that is not a watcher item is ignored silently rather than throwing, unlike
        // setVectorValue.
        if (dataWatcherItem_ instanceof DataWatcher.Item) {
            ((DataWatcher.Item<Object>) dataWatcherItem_).a(value);
        }
    }

    @Override
    public void setVectorValue(final Object dataWatcherItem_, final Vector vec) {
        ((DataWatcher.Item<Object>) dataWatcherItem_).a(new Vector3f((float) vec.getX(), (float) vec.getY(), (float) vec.getZ()));
    }

    @Override
    @SneakyThrows
    public PacketPlayOutEntityMetadata createMetadataPacket(final int entityId, final List<Object> items) {
        // The packet is filled through reflection rather than a constructor; the items list is
        // stored as given, not copied.
        final PacketPlayOutEntityMetadata metadataPacket = new PacketPlayOutEntityMetadata();
        entityMetadataPacketEntityId.set(metadataPacket, entityId);
        entityMetadataPacketMetadata.set(metadataPacket, items);
        return metadataPacket;
    }

    @Override
    public void setDataWatcherSpawnLivingPacket(final Object spawnLivingPacket_, final Object dataWatcher) {
        throw new UnsupportedOperationException("1.16 implementation of PacketPlayOutSpawnEntityLiving doesn't contain DataWatcher object");
    }

    @Override
    @SneakyThrows
    public void setItemsMetadataPacket(final Object metadataPacket_, final List<Object> items) {
        entityMetadataPacketMetadata.set(metadataPacket_, items);
    }

    @Override
    @SneakyThrows
    public DataWatcher createDataWatcher(final List<Object> items) {
        // Passes null to the constructor; the entries map it sets up is replaced below.
        final DataWatcher dataWatcher = new DataWatcher(null);
        Int2ObjectOpenHashMap<DataWatcher.Item<?>> map = new Int2ObjectOpenHashMap<>();
        for (final Object item : items) {
            // Non-item objects are skipped, and when two items share an index only the later one
            // is kept, since put overwrites.
            if (item instanceof DataWatcher.Item<?>) {
                map.put(getIndex(item), (DataWatcher.Item<?>) item);
            }
        }
        // Replaces the constructor's map with the one built above, through the field whose final
        // modifier the static block cleared.
        dataWatcherEntries.set(dataWatcher, map);
        return dataWatcher;
    }
}

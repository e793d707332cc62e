/*
 * Declares version-dependent access to entity metadata, with every native object passed as an
 * untyped Object. Callers can pull a data watcher out of a living-entity spawn packet, or item
 * lists out of a metadata packet, a data watcher or an entity. They can then read or change each
 * item's index and value, including Vector and custom-name forms. Finally they can build a new
 * data watcher or metadata packet from an item list, or put a watcher or items back into an
 * existing packet.
 */
package net.drasavel.bukkit.util;

import java.util.List;

import net.drasavel.bukkit.api.VersionDependent;

import org.bukkit.entity.Entity;
import org.bukkit.util.Vector;

@VersionDependent
public interface DataWatcherNMS {
    public Object getBySpawnEntityLivingPacket(Object packet);

    public List<Object> getBySpawnMetadataPacket(Object packet);

    public List<Object> getItems(Object dataWatcherObject);

    public List<Object> getItems(Entity entity);

    public int getIndex(Object dataWatcherItem);

    public Object getValue(Object dataWatcherItem);

    public Vector getVectorValue(Object dataWatcherItem);

    public String getCustomName(Object dataWatcherItem);

    public void setCustomName(Object dataWatcherItem,String name);

    public void setValue(Object dataWatcherItem, Object value);

    public void setVectorValue(Object dataWatcherItem, Vector value);

    
    public Object createDataWatcher(List<Object> items);

    public Object createMetadataPacket(int entityid, List<Object> items);

    public void setDataWatcherSpawnLivingPacket(Object packet, Object dataWatcher);

    public void setItemsMetadataPacket(Object packet, List<Object> items);
}

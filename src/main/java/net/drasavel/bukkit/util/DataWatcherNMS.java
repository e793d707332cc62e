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

    public int getIndex(Object value);

    public Object getValue(Object value);

    public Vector getVectorValue(Object value);

    public String getCustomName(Object value);

    public void setCustomName(Object value,String name);

    public void setValue(Object value, Object objectValue);

    public void setVectorValue(Object value, Vector objectValue);

    
    public Object createDataWatcher(List<Object> items);

    public Object createMetadataPacket(int entityid, List<Object> items);

    public void setDataWatcherSpawnLivingPacket(Object packet, Object items);

    public void setItemsMetadataPacket(Object packet, List<Object> items);
}

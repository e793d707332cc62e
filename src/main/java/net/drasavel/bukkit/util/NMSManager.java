/*
 * Declares the per-version server-internal operations on players, entities, items, inventories and
 * worlds; NMS.getManager() returns the implementation for the running version. Most methods take
 * and return Bukkit types, so callers never handle version classes directly. asNMSCopy,
 * getHandleEntity and getParticleOptions return internal objects, typed either as Object or as a
 * type the caller chooses.
 */
package net.drasavel.bukkit.util;

import io.netty.channel.Channel;

import java.util.Collections;
import java.util.List;

import net.drasavel.bukkit.api.player.Session;
import net.md_5.bungee.api.chat.BaseComponent;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.util.Vector;

public interface NMSManager {
    public Channel getChannel(Player player);
    public int getPing(Player player);
    public int getTick();
    public String serializeToJson(ItemStack item);
    public ItemStack deserializeFromJson(String json);
    public void addEntityToWorld(Entity entity);
    public void clearAllChunksInWorldNoSave(World world);
    public ItemStack fixItem(ItemStack itemStack);
    /**
     * A two-argument overload, not an override of Object.equals, so collections and equals(Object)
     * are unaffected by it.
     */
    public boolean equals(ItemStack itemStack1, ItemStack itemStack2);
    public void setLocation(Entity entity, Location location);
    /**
     * The setLocation overloads accept a Location, raw coordinates with yaw and pitch, or
     * coordinates alone.
     */
    public void setLocation(Entity entity, double x, double y, double z, float yaw, float pitch);
    public void setLocation(Entity entity, double x, double y, double z);
    public void setPlayerListNameParam(Player player, String name);
    public void setInventorySize(Inventory inventory, int size);
    public void setInventoryTitle(Inventory inventory, String title);
    /**
     * The caller names the expected handle class and receives the handle typed as T.
     */
    public <T> T getHandleEntity(Entity entity, Class<T> craftClass);
    public Object asNMSCopy(ItemStack itemStack);
    public Entity createEntity(Location location, EntityType entityType);
    public void addPassenger(Entity vehicle, Entity passenger);
    public void setEntityId(Entity entity, int id);
    /**
     * Wraps the single component in an immutable one-element list and delegates to the list
     * overload, so implementations only need to provide that overload.
     */
    default public ItemStack setPages(ItemStack itemStack, BaseComponent baseComponent) {
        return setPages(itemStack, Collections.singletonList(baseComponent));
    };
    public ItemStack setPages(ItemStack itemStack, List<BaseComponent> pages);
    public ItemStack setPagesJson(ItemStack itemStack, String json);
    public void openBook(Player player, ItemStack book);
    public void setInvisible(Entity entity, boolean invisible);
    public ItemStack createSkinHead(String value);
    public ItemStack setSkinHead(ItemStack itemStack, String value);
    public float getStrength(Material material);
    public void updatePlayer(Player player, boolean respawn);
    public void setTrackerRangeBlocks(Entity entity, int trackerRangeBlocks);
    public void replaceMetadataInPacket(Object packet, Entity entity);

    public void openFakeAnvil(Session session, Location location);
    public String getNamespaceKey(ItemStack itemStack);
    public EntityType getEntityTypeById(int id);
    public Object getParticleOptions(Class<?> dataType, Object... dataParameters);
    /**
     * Called by each MyEntityType constant while that enum initializes, linking the custom class
     * to a Bukkit EntityType.
     */
    public void registerEntity(Class<?> entityCustomClass, EntityType entityType);


    /**
     * Holds an int id and a Vector, both set only through the constructor and exposed through
     * getters without setters.
     */
    public static class ResultScan {
        private int id;
        private Vector vector;

        public ResultScan(int id, Vector vector) {
            this.id = id;
            this.vector = vector;
        }

        public int getId() {
            return id;
        }

        public Vector getVector() {
            return vector;
        }
    }
}

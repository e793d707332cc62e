// Stand-in for CraftBukkit 1.16.1 (host server): CraftEntity, an entity's id, place, motion, passengers and name.
package org.bukkit.craftbukkit.v1_16_R1.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Location;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_16_R1.CraftServer;
import org.bukkit.craftbukkit.v1_16_R1.CraftWorld;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.ChestedHorse;
import org.bukkit.entity.EnderCrystal;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Item;
import org.bukkit.entity.LightningStrike;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.entity.Projectile;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.event.entity.EntitySpawnEvent;
import org.bukkit.event.entity.ItemSpawnEvent;
import org.bukkit.event.player.PlayerTeleportEvent.TeleportCause;
import org.bukkit.inventory.ItemStack;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.permissions.PermissibleBase;
import org.bukkit.permissions.Permission;
import org.bukkit.permissions.PermissionAttachment;
import org.bukkit.permissions.PermissionAttachmentInfo;
import org.bukkit.plugin.Plugin;
import org.bukkit.util.Vector;

public class CraftEntity implements Entity {
    private static final AtomicInteger ENTITY_COUNT = new AtomicInteger(1);
    protected final CraftServer server;
    protected final EntityType type;
    protected PermissibleBase perm;
    protected net.minecraft.server.v1_16_R1.Entity handle;
    private int id = ENTITY_COUNT.getAndIncrement();
    private final UUID uniqueId;
    private Location location;
    private Vector velocity = new Vector();
    private final List<Entity> passengers = new CopyOnWriteArrayList<>();
    private Entity vehicle;
    private final int spawnTick;
    private boolean dead;
    private int fireTicks;
    private float fallDistance;
    private String customName;
    private boolean customNameVisible;
    private boolean glowing;
    private boolean invulnerable;
    private boolean gravity = true;

    public CraftEntity(CraftServer server, EntityType type, UUID uniqueId, Location location) {
        this.server = server;
        this.type = type;
        this.uniqueId = uniqueId;
        this.location = location.clone();
        this.spawnTick = server.getCurrentTick();
    }

    public static Entity spawn(CraftWorld world, Location location, Class<? extends Entity> clazz, ItemStack item) {
        EntityType type = EntityType.UNKNOWN;
        for (EntityType candidate : EntityType.values()) {
            if (candidate.getEntityClass() != null && clazz.isAssignableFrom(candidate.getEntityClass())) {
                type = candidate;
                if (candidate.getEntityClass() == clazz) {
                    break;
                }
            }
        }
        return spawn(world, location, type, item);
    }

    public static Entity spawn(CraftWorld world, Location location, EntityType type, ItemStack item) {
        if (type == EntityType.PLAYER || type == EntityType.UNKNOWN) {
            throw new IllegalArgumentException("Cannot spawn an entity of type " + type);
        }
        Location at = location.clone();
        at.setWorld(world);
        CraftServer server = world.getCraftServer();
        CraftEntity entity = create(server, type, UUID.randomUUID(), at, item);
        EntitySpawnEvent event = entity instanceof Item ? new ItemSpawnEvent((Item) entity)
                : entity instanceof LivingEntity ? new CreatureSpawnEvent((LivingEntity) entity,
                        CreatureSpawnEvent.SpawnReason.CUSTOM) : new EntitySpawnEvent(entity);
        server.getPluginManager().callEvent(event);
        if (event.isCancelled()) {
            entity.dead = true;
        } else {
            world.addEntity(entity);
        }
        return entity;
    }

    private static CraftEntity create(CraftServer server, EntityType type, UUID uuid, Location at, ItemStack item) {
        Class<? extends Entity> kind = type.getEntityClass() == null ? Entity.class : type.getEntityClass();
        if (kind == Item.class) {
            return new CraftItem(server, uuid, at, item == null ? new ItemStack(org.bukkit.Material.STONE) : item);
        } else if (kind == ArmorStand.class) {
            return new CraftArmorStand(server, uuid, at);
        } else if (kind == ChestedHorse.class) {
            return new CraftChestedHorse(server, type, uuid, at);
        } else if (kind == Firework.class) {
            return new CraftFirework(server, uuid, at);
        } else if (Projectile.class.isAssignableFrom(kind)) {
            return new CraftProjectile(server, type, uuid, at);
        } else if (kind == EnderCrystal.class) {
            return new CraftEnderCrystal(server, uuid, at);
        } else if (kind == LightningStrike.class) {
            return new CraftLightningStrike(server, uuid, at);
        } else if (LivingEntity.class.isAssignableFrom(kind)) {
            return new CraftLivingEntity(server, type, uuid, at);
        }
        return new CraftEntity(server, type, uuid, at);
    }

    /** The host's entity for a server-internal one the plug-in made itself (an NPC, a stand, a projectile). */
    public static CraftEntity getEntity(net.minecraft.server.v1_16_R1.Entity entity) {
        CraftServer server = (CraftServer) org.bukkit.Bukkit.getServer();
        World world = entity.getWorld() == null ? server.getWorlds().get(0) : entity.getWorld().getWorld();
        Location at = new Location(world, entity.locX(), entity.locY(), entity.locZ(), entity.yaw, entity.pitch);
        CraftEntity craft;
        if (entity instanceof net.minecraft.server.v1_16_R1.EntityHuman) {
            craft = new CraftPlayer(server, ((net.minecraft.server.v1_16_R1.EntityHuman) entity).getProfile(), at);
        } else {
            EntityType type = EntityType.fromName(entity.getEntityType().toString());
            craft = create(server, type == null ? EntityType.UNKNOWN : type, UUID.randomUUID(), at, null);
        }
        craft.handle = entity;
        craft.id = entity.getId();
        return craft;
    }

    /** The server's (NMS) entity behind this one: made on first use, then brought up to date with this one. */
    public synchronized net.minecraft.server.v1_16_R1.Entity getHandle() {
        handle = net.minecraft.server.v1_16_R1.Entity.of(this, handle);
        return handle;
    }

    public void setHandle(net.minecraft.server.v1_16_R1.Entity handle) {
        this.handle = handle;
    }

    protected PermissibleBase permissible() {
        if (perm == null) {
            perm = new PermissibleBase(this);
        }
        return perm;
    }

    @Override
    public Location getLocation() {
        return location.clone();
    }

    @Override
    public Location getLocation(Location loc) {
        if (loc != null) {
            loc.setWorld(location.getWorld());
            loc.set(location.getX(), location.getY(), location.getZ());
            loc.setYaw(location.getYaw());
            loc.setPitch(location.getPitch());
        }
        return loc;
    }

    public void setLocation(Location location) {
        World from = this.location.getWorld();
        this.location = location.clone();
        if (from != location.getWorld() && !dead) {
            ((CraftWorld) from).removeEntity(this);
            ((CraftWorld) location.getWorld()).addEntity(this);
        }
    }

    @Override
    public void setVelocity(Vector velocity) {
        this.velocity = velocity.clone();
    }

    @Override
    public Vector getVelocity() {
        return velocity.clone();
    }

    @Override
    public boolean isOnGround() {
        return !location.clone().subtract(0, 0.01, 0).getBlock().isEmpty();
    }

    @Override
    public World getWorld() {
        return location.getWorld();
    }

    @Override
    public boolean teleport(Location location) {
        return teleport(location, TeleportCause.PLUGIN);
    }

    @Override
    public boolean teleport(Location location, TeleportCause cause) {
        if (dead || !passengers.isEmpty()) {
            return false;
        }
        leaveVehicle();
        setLocation(location);
        return true;
    }

    @Override
    public boolean teleport(Entity destination) {
        return teleport(destination.getLocation());
    }

    @Override
    public List<Entity> getNearbyEntities(double x, double y, double z) {
        List<Entity> result = new ArrayList<>(getWorld().getNearbyEntities(location, x, y, z));
        result.remove(this);
        return result;
    }

    @Override
    public int getEntityId() {
        return id;
    }

    public void setEntityId(int id) {
        this.id = id;
    }

    @Override
    public int getFireTicks() {
        return fireTicks;
    }

    @Override
    public void setFireTicks(int ticks) {
        fireTicks = ticks;
    }

    @Override
    public void remove() {
        dead = true;
        eject();
        leaveVehicle();
        ((CraftWorld) getWorld()).removeEntity(this);
    }

    @Override
    public boolean isDead() {
        return dead;
    }

    @Override
    public boolean isValid() {
        return !dead && getWorld().getEntities().contains(this);
    }

    @Override
    public Server getServer() {
        return server;
    }

    @Override
    public List<Entity> getPassengers() {
        return new ArrayList<>(passengers);
    }

    @Override
    public boolean addPassenger(Entity passenger) {
        if (passenger == this || passengers.contains(passenger)) {
            return false;
        }
        passenger.leaveVehicle();
        passengers.add(passenger);
        ((CraftEntity) passenger).vehicle = this;
        return true;
    }

    @Override
    public boolean removePassenger(Entity passenger) {
        if (passengers.remove(passenger)) {
            ((CraftEntity) passenger).vehicle = null;
        }
        return true;
    }

    @Override
    public boolean isEmpty() {
        return passengers.isEmpty();
    }

    @Override
    public boolean eject() {
        if (passengers.isEmpty()) {
            return false;
        }
        for (Entity passenger : passengers) {
            removePassenger(passenger);
        }
        return true;
    }

    @Override
    public float getFallDistance() {
        return fallDistance;
    }

    @Override
    public void setFallDistance(float distance) {
        fallDistance = distance;
    }

    @Override
    public UUID getUniqueId() {
        return uniqueId;
    }

    @Override
    public int getTicksLived() {
        return Math.max(1, server.getCurrentTick() - spawnTick);
    }

    @Override
    public EntityType getType() {
        return type;
    }

    @Override
    public boolean isInsideVehicle() {
        return vehicle != null;
    }

    @Override
    public boolean leaveVehicle() {
        if (vehicle == null) {
            return false;
        }
        vehicle.removePassenger(this);
        return true;
    }

    @Override
    public Entity getVehicle() {
        return vehicle;
    }

    @Override
    public String getCustomName() {
        return customName;
    }

    @Override
    public void setCustomName(String name) {
        customName = name;
    }

    @Override
    public void setCustomNameVisible(boolean flag) {
        customNameVisible = flag;
    }

    @Override
    public boolean isCustomNameVisible() {
        return customNameVisible;
    }

    @Override
    public void setGlowing(boolean flag) {
        glowing = flag;
    }

    @Override
    public boolean isGlowing() {
        return glowing;
    }

    @Override
    public void setInvulnerable(boolean flag) {
        invulnerable = flag;
    }

    @Override
    public boolean isInvulnerable() {
        return invulnerable;
    }

    @Override
    public void setGravity(boolean gravity) {
        this.gravity = gravity;
    }

    @Override
    public boolean hasGravity() {
        return gravity;
    }

    @Override
    public void sendMessage(String message) {
    }

    @Override
    public void sendMessage(String[] messages) {
    }

    @Override
    public String getName() {
        if (customName != null) {
            return customName;
        }
        StringBuilder name = new StringBuilder();
        for (String word : String.valueOf(type.getName()).split("_")) {
            name.append(name.length() == 0 ? "" : " ").append(word.substring(0, 1).toUpperCase(Locale.ROOT))
                    .append(word.substring(1));
        }
        return name.toString();
    }

    @Override
    public Spigot spigot() {
        return new Spigot();
    }

    @Override
    public void setMetadata(String metadataKey, MetadataValue newMetadataValue) {
        server.getEntityMetadata().setMetadata(this, metadataKey, newMetadataValue);
    }

    @Override
    public List<MetadataValue> getMetadata(String metadataKey) {
        return server.getEntityMetadata().getMetadata(this, metadataKey);
    }

    @Override
    public boolean hasMetadata(String metadataKey) {
        return server.getEntityMetadata().hasMetadata(this, metadataKey);
    }

    @Override
    public void removeMetadata(String metadataKey, Plugin owningPlugin) {
        server.getEntityMetadata().removeMetadata(this, metadataKey, owningPlugin);
    }

    @Override
    public boolean isOp() {
        return false;
    }

    @Override
    public void setOp(boolean value) {
    }

    @Override
    public boolean isPermissionSet(String name) {
        return permissible().isPermissionSet(name);
    }

    @Override
    public boolean isPermissionSet(Permission perm) {
        return permissible().isPermissionSet(perm);
    }

    @Override
    public boolean hasPermission(String name) {
        return permissible().hasPermission(name);
    }

    @Override
    public boolean hasPermission(Permission perm) {
        return permissible().hasPermission(perm);
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin, String name, boolean value) {
        return permissible().addAttachment(plugin, name, value);
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin) {
        return permissible().addAttachment(plugin);
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin, String name, boolean value, int ticks) {
        return permissible().addAttachment(plugin, name, value, ticks);
    }

    @Override
    public PermissionAttachment addAttachment(Plugin plugin, int ticks) {
        return permissible().addAttachment(plugin, ticks);
    }

    @Override
    public void removeAttachment(PermissionAttachment attachment) {
        permissible().removeAttachment(attachment);
    }

    @Override
    public void recalculatePermissions() {
        permissible().recalculatePermissions();
    }

    @Override
    public Set<PermissionAttachmentInfo> getEffectivePermissions() {
        return permissible().getEffectivePermissions();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CraftEntity && ((CraftEntity) obj).uniqueId.equals(uniqueId);
    }

    @Override
    public int hashCode() {
        return uniqueId.hashCode();
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "{id=" + id + ", type=" + type + "}";
    }
}

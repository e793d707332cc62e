// Stand-in for Minecraft 1.16.1 server internals (NMS): an entity (id, world, position, rotation, riding, metadata).
package net.minecraft.server.v1_16_R1;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.atomic.AtomicInteger;

import org.bukkit.Location;
import org.bukkit.craftbukkit.v1_16_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_16_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_16_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_16_R1.inventory.CraftItemStack;
import org.bukkit.entity.ArmorStand;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Projectile;

/**
 * Each one is tied to the host's entity (CraftEntity): the host's state is read in whenever the host hands this
 * entity out (CraftEntity.getHandle), and moves, removal and riding made here are passed on to the host.
 */
public class Entity {
    private static final AtomicInteger entityCount = new AtomicInteger();
    protected static final DataWatcherObject<Byte> FLAGS = new DataWatcherObject<>(0);
    protected static final DataWatcherObject<Optional<IChatBaseComponent>> CUSTOM_NAME = new DataWatcherObject<>(2);
    protected static final DataWatcherObject<Boolean> CUSTOM_NAME_VISIBLE = new DataWatcherObject<>(3);
    protected static final DataWatcherObject<Boolean> NO_GRAVITY = new DataWatcherObject<>(5);

    private int id = entityCount.incrementAndGet();
    private final EntityTypes<?> type;
    public World world;
    public boolean dead;
    public float yaw;
    public float pitch;
    public float lastYaw;
    public float lastPitch;
    /** The riders; adding one here also seats it on the host's entity. */
    public final List<Entity> passengers = new ArrayList<Entity>() {
        @Override
        public boolean add(Entity passenger) {
            if (bukkitEntity != null) bukkitEntity.addPassenger(passenger.getBukkitEntity());
            return super.add(passenger);
        }
    };
    private Entity vehicle;
    /** Set while the entity is in a world. */
    public PlayerChunkMap.EntityTracker tracker;
    public boolean velocityChanged;
    protected boolean onGround;
    private Vec3D loc = Vec3D.ORIGIN;
    private Vec3D mot = Vec3D.ORIGIN;
    private AxisAlignedBB boundingBox = new AxisAlignedBB(0, 0, 0, 0, 0, 0);
    protected final DataWatcher datawatcher;
    /** The host's entity for this one. */
    protected CraftEntity bukkitEntity;

    public Entity(EntityTypes<?> type, World world) {
        this.type = type;
        this.world = world;
        this.datawatcher = new DataWatcher(this);
        // Registers only indices 0, 2, 3 and 5, where the server's Entity also registers air (1),
        // silent (4) and pose (6); reading one of those here throws IllegalArgumentException.
        datawatcher.register(FLAGS, (byte) 0);
        datawatcher.register(CUSTOM_NAME, Optional.empty());
        datawatcher.register(CUSTOM_NAME_VISIBLE, false);
        datawatcher.register(NO_GRAVITY, false);
    }

    /** The entity behind a host entity: made on first use, then brought up to date with the host's. */
    public static Entity of(CraftEntity bukkit, Entity handle) {
        if (handle == null) {
            handle = create(bukkit);
            handle.bukkitEntity = bukkit;
            // Takes the host's entity id in place of the one drawn from the counter at
            // construction, so both sides report the same id.
            handle.id = bukkit.getEntityId();
            if (!bukkit.isDead()) handle.getWorldFor(bukkit.getLocation()).addEntity(handle);
        }
        handle.bukkitEntity = bukkit;
        handle.pull();
        return handle;
    }

    private static Entity create(CraftEntity bukkit) {
        WorldServer world = ((CraftWorld) bukkit.getWorld()).getHandle();
        EntityTypes<?> type = EntityTypes.of(bukkit.getType());
        if (bukkit instanceof CraftPlayer) {
            EntityPlayer player = new EntityPlayer(MinecraftServer.getServer(), world, ((CraftPlayer) bukkit).getProfile(), new PlayerInteractManager(world));
            new PlayerConnection(MinecraftServer.getServer(), new NetworkManager(), player);
            return player;
        } else if (bukkit instanceof ArmorStand) {
            return new EntityArmorStand(EntityTypes.ARMOR_STAND, world);
        } else if (bukkit instanceof Item) {
            Location l = bukkit.getLocation();
            return new EntityItem(world, l.getX(), l.getY(), l.getZ(), CraftItemStack.asNMSCopy(((Item) bukkit).getItemStack()));
        } else if (bukkit.getType() == EntityType.ARROW) {
            return new EntityTippedArrow(EntityTypes.ARROW, world);
        } else if (bukkit.getType() == EntityType.SNOWBALL) {
            return new EntitySnowball(EntityTypes.SNOWBALL, world);
        } else if (bukkit instanceof Projectile) {
            return new EntityProjectile(type, world);
        } else if (bukkit instanceof LivingEntity) {
            return new EntityLiving(type, world);
        }
        return new Entity(type, world);
    }

    /** An entity of the host entity class at the location, not yet in the world (CraftWorld.createEntity). */
    public static Entity create(WorldServer world, Location location, Class<? extends org.bukkit.entity.Entity> clazz) {
        EntityType type = null;
        for (EntityType candidate : EntityType.values()) {
            if (candidate.getEntityClass() != null && clazz.isAssignableFrom(candidate.getEntityClass())
                    && (type == null || candidate.getEntityClass() == clazz && type.getEntityClass() != clazz)) {
                type = candidate;
            }
        }
        if (type == null || type == EntityType.PLAYER) throw new IllegalArgumentException("Cannot make an entity for " + clazz.getName());
        Entity entity;
        if (type == EntityType.ARMOR_STAND) {
            entity = new EntityArmorStand(EntityTypes.ARMOR_STAND, world);
        } else if (type == EntityType.DROPPED_ITEM) {
            entity = new EntityItem(world, location.getX(), location.getY(), location.getZ(), ItemStack.b);
        } else if (type == EntityType.ARROW) {
            entity = new EntityTippedArrow(EntityTypes.ARROW, world);
        } else if (type == EntityType.SNOWBALL) {
            entity = new EntitySnowball(EntityTypes.SNOWBALL, world);
        } else if (Projectile.class.isAssignableFrom(type.getEntityClass())) {
            entity = new EntityProjectile(EntityTypes.of(type), world);
        } else if (LivingEntity.class.isAssignableFrom(type.getEntityClass())) {
            entity = new EntityLiving(EntityTypes.of(type), world);
        } else {
            entity = new Entity(EntityTypes.of(type), world);
        }
        entity.setPositionRotation(location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
        return entity;
    }

    private WorldServer getWorldFor(Location location) {
        return ((CraftWorld) location.getWorld()).getHandle();
    }

    /** Reads the host's state: world, place, rotation, removal, riders, name and gravity. */
    protected void pull() {
        Location l = bukkitEntity.getLocation();
        WorldServer to = getWorldFor(l);
        if (to != world && world instanceof WorldServer && !dead) {
            ((WorldServer) world).removeEntity(this);
            to.addEntity(this);
        }
        world = to;
        loc = new Vec3D(l.getX(), l.getY(), l.getZ());
        a(box(l.getX(), l.getY(), l.getZ()));
        yaw = l.getYaw();
        pitch = l.getPitch();
        dead = bukkitEntity.isDead();
        List<Entity> riders = new ArrayList<>();
        for (org.bukkit.entity.Entity rider : bukkitEntity.getPassengers()) riders.add(((CraftEntity) rider).getHandle());
        passengers.retainAll(riders);
        for (Entity rider : riders) {
            if (!passengers.contains(rider)) passengers.add(passengers.size(), rider);
            rider.vehicle = this;
        }
        String name = bukkitEntity.getCustomName();
        datawatcher.set(CUSTOM_NAME, Optional.ofNullable(name == null ? null : new ChatComponentText(name)));
        datawatcher.set(CUSTOM_NAME_VISIBLE, bukkitEntity.isCustomNameVisible());
        datawatcher.set(NO_GRAVITY, !bukkitEntity.hasGravity());
    }

    /** Passes this entity's place on to the host. */
    private void pushLocation() {
        if (bukkitEntity != null && world != null) {
            bukkitEntity.setLocation(new Location(world.getWorld(), loc.x, loc.y, loc.z, yaw, pitch));
        }
    }

    public int getId() {
        return id;
    }

    public EntityTypes<?> getEntityType() {
        return type;
    }

    public World getWorld() {
        return world;
    }

    public DataWatcher getDataWatcher() {
        return datawatcher;
    }

    /** The host's entity; for an entity made here, one is made on first use (not yet in the world). */
    public CraftEntity getBukkitEntity() {
        if (bukkitEntity == null) {
            bukkitEntity = CraftEntity.getEntity(this);
            push();
        }
        return bukkitEntity;
    }

    /** Gives a newly made host entity this entity's state. */
    protected void push() {
        IChatBaseComponent name = getCustomName();
        if (name != null) bukkitEntity.setCustomName(name.getString());
        bukkitEntity.setCustomNameVisible(getCustomNameVisible());
        bukkitEntity.setGravity(!isNoGravity());
    }

    private AxisAlignedBB box(double x, double y, double z) {
        float half = getWidth() / 2.0F;
        return new AxisAlignedBB(x - half, y, z - half, x + half, y + getHeight(), z + half);
    }

    public double locX() {
        return loc.x;
    }

    public double locY() {
        return loc.y;
    }

    public double locZ() {
        return loc.z;
    }

    public void setMot(Vec3D mot) {
        this.mot = mot;
    }

    public float getWidth() {
        return type.getWidth();
    }

    public float getHeight() {
        return type.getHeight();
    }

    public boolean isOnGround() {
        return onGround;
    }

    /** Sets the bounding box. */
    public void a(AxisAlignedBB box) {
        this.boundingBox = box;
    }

    public void setPosition(double x, double y, double z) {
        loc = new Vec3D(x, y, z);
        a(box(x, y, z));
        pushLocation();
    }

    public void setPositionRotation(double x, double y, double z, float yaw, float pitch) {
        this.yaw = yaw % 360.0F;
        this.pitch = pitch % 360.0F;
        this.lastYaw = this.yaw;
        this.lastPitch = this.pitch;
        setPosition(x, y, z);
    }

    public void setLocation(double x, double y, double z, float yaw, float pitch) {
        setPositionRotation(x, y, z, yaw, pitch);
    }

    public void move(EnumMoveType type, Vec3D offset) {
        // Ignores the move type and adds the offset with no collision or onGround update, unlike
        // the server's move, which collides with blocks.
        setPosition(loc.x + offset.x, loc.y + offset.y, loc.z + offset.z);
    }

    /** One game tick: the entity moves by its motion. */
    public void tick() {
        lastYaw = yaw;
        lastPitch = pitch;
        // The server's base Entity tick does not apply motion; here every entity moves by it, and
        // nothing in this class slows the motion or applies gravity.
        if (mot != Vec3D.ORIGIN) move(EnumMoveType.SELF, mot);
    }

    /** Plays a sound at the entity; the stand-in has no sound to play. */
    public void playSound(SoundEffect sound, float volume, float pitch) {
    }

    /** Marks the entity dead; the host's entity is removed. */
    public void die() {
        dead = true;
        if (bukkitEntity != null && !bukkitEntity.isDead()) bukkitEntity.remove();
    }

    public boolean damageEntity(DamageSource source, float amount) {
        return false;
    }

    private void setFlag(int bit, boolean value) {
        byte flags = datawatcher.get(FLAGS);
        datawatcher.set(FLAGS, (byte) (value ? flags | 1 << bit : flags & ~(1 << bit)));
    }

    public boolean isInvisible() {
        return (datawatcher.get(FLAGS) & 1 << 5) != 0;
    }

    public void setInvisible(boolean invisible) {
        setFlag(5, invisible);
    }

    public boolean isNoGravity() {
        return datawatcher.get(NO_GRAVITY);
    }

    public void setNoGravity(boolean noGravity) {
        datawatcher.set(NO_GRAVITY, noGravity);
        // Also sets the host's gravity; the server's setter only changes the metadata.
        if (bukkitEntity != null) bukkitEntity.setGravity(!noGravity);
    }

    public IChatBaseComponent getCustomName() {
        return datawatcher.get(CUSTOM_NAME).orElse(null);
    }

    public boolean getCustomNameVisible() {
        return datawatcher.get(CUSTOM_NAME_VISIBLE);
    }

    /** The custom name, else the type's name. */
    public IChatBaseComponent getDisplayName() {
        IChatBaseComponent name = getCustomName();
        // Falls back to the type's toString and adds no team formatting or hover text, which the
        // server's display name carries.
        return name != null ? name : new ChatComponentText(type.toString());
    }

    public String getName() {
        return getDisplayName().getString();
    }

    /** The packet that shows this entity to a client. */
    public Packet O() {
        // The server's Entity leaves this packet abstract for each subclass; here any entity
        // without its own gets a plain spawn-entity packet.
        return new PacketPlayOutSpawnEntity(this);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + getName() + "'/" + id + ", x=" + loc.x + ", y=" + loc.y + ", z=" + loc.z + ']';
    }
}

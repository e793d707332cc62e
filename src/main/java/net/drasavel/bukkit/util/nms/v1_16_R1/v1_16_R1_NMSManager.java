/*
 * Bridges the plugin's NMSManager operations to the 1.16 R1 server internals by casting Bukkit
 * objects to their CraftBukkit wrappers and working on the underlying handles. Private fields
 * reached by reflection are looked up once, in the field initializers and the constructor, or on
 * first use for skull meta, and are then reused on every call. Item helpers pass through fixItem
 * before converting to NMS stacks. Location helpers chain setLocation0 into setPosition0 and then
 * setYawPitch0. updatePlayer builds its packets once and sends them to each viewer and then to the
 * player. Some work is handed to Scheduler or NMSSender.SENDER_EXECUTOR instead of running on the
 * calling thread.
 */
package net.drasavel.bukkit.util.nms.v1_16_R1;

import com.google.common.collect.Lists;
import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.datafixers.util.Pair;

import io.netty.channel.Channel;

import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import lombok.SneakyThrows;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.ChatComponentUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.NMSManager;
import net.drasavel.bukkit.util.NMSSender;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.core.util.MyObject;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.chat.ComponentSerializer;
import net.minecraft.server.v1_16_R1.AxisAlignedBB;
import net.minecraft.server.v1_16_R1.BlockPosition;
import net.minecraft.server.v1_16_R1.ChatComponentText;
import net.minecraft.server.v1_16_R1.Chunk;
import net.minecraft.server.v1_16_R1.ChunkProviderServer;
import net.minecraft.server.v1_16_R1.ContainerAccess;
import net.minecraft.server.v1_16_R1.ContainerAnvil;
import net.minecraft.server.v1_16_R1.Containers;
import net.minecraft.server.v1_16_R1.DataWatcherObject;
import net.minecraft.server.v1_16_R1.Entity;
import net.minecraft.server.v1_16_R1.EntityHuman;
import net.minecraft.server.v1_16_R1.EntityItem;
import net.minecraft.server.v1_16_R1.EntityPlayer;
import net.minecraft.server.v1_16_R1.EntityTypes;
import net.minecraft.server.v1_16_R1.EnumHand;
import net.minecraft.server.v1_16_R1.EnumItemSlot;
import net.minecraft.server.v1_16_R1.GameProfileSerializer;
import net.minecraft.server.v1_16_R1.IChatBaseComponent;
import net.minecraft.server.v1_16_R1.IInventory;
import net.minecraft.server.v1_16_R1.IRegistry;
import net.minecraft.server.v1_16_R1.MathHelper;
import net.minecraft.server.v1_16_R1.MojangsonParser;
import net.minecraft.server.v1_16_R1.NBTTagCompound;
import net.minecraft.server.v1_16_R1.NonNullList;
import net.minecraft.server.v1_16_R1.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_16_R1.PacketPlayOutEntityEquipment;
import net.minecraft.server.v1_16_R1.PacketPlayOutEntityHeadRotation;
import net.minecraft.server.v1_16_R1.PacketPlayOutEntityMetadata;
import net.minecraft.server.v1_16_R1.PacketPlayOutEntityStatus;
import net.minecraft.server.v1_16_R1.PacketPlayOutHeldItemSlot;
import net.minecraft.server.v1_16_R1.PacketPlayOutNamedEntitySpawn;
import net.minecraft.server.v1_16_R1.PacketPlayOutOpenBook;
import net.minecraft.server.v1_16_R1.PacketPlayOutOpenWindow;
import net.minecraft.server.v1_16_R1.PacketPlayOutPlayerInfo;
import net.minecraft.server.v1_16_R1.PacketPlayOutPosition;
import net.minecraft.server.v1_16_R1.PacketPlayOutRespawn;
import net.minecraft.server.v1_16_R1.PacketPlayOutSetSlot;
import net.minecraft.server.v1_16_R1.PlayerChunkMap;
import net.minecraft.server.v1_16_R1.PlayerConnection;
import net.minecraft.server.v1_16_R1.PlayerInteractManager;
import net.minecraft.server.v1_16_R1.WorldServer;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.reflect.FieldUtils;
import org.bukkit.Bukkit;
import org.bukkit.Color;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.craftbukkit.v1_16_R1.CraftServer;
import org.bukkit.craftbukkit.v1_16_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_16_R1.block.data.CraftBlockData;
import org.bukkit.craftbukkit.v1_16_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_16_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_16_R1.inventory.CraftInventoryCustom;
import org.bukkit.craftbukkit.v1_16_R1.inventory.CraftInventoryPlayer;
import org.bukkit.craftbukkit.v1_16_R1.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_16_R1.inventory.CraftMetaBook;
import org.bukkit.craftbukkit.v1_16_R1.legacy.CraftLegacy;
import org.bukkit.craftbukkit.v1_16_R1.util.CraftChatMessage;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.material.MaterialData;

/**
 * requireNonNull on each reflective lookup makes a missing field fail while this object is being
 * constructed, not later inside the method that uses it.
 */
public class v1_16_R1_NMSManager implements NMSManager {
    private static final Logger log = Logger.getLogger(v1_16_R1_NMSManager.class.getName());

    /**
     * Data watcher key read from EntityPlayer's field "bp". createPlayerEntity writes through it.
     */
    private final DataWatcherObject<Byte> dataWatcherSkinParts;
    /**
     * Entity's "vehicle" field, written by addPassenger so the passenger refers back to its
     * vehicle.
     */
    private final Field vehicleEntity;
    /**
     * Entity's "tracker" field. setTrackerRangeBlocks reads it to reach the tracker object.
     */
    private final Field trackerField = Objects.requireNonNull(FieldUtils.getDeclaredField(Entity.class, "tracker", true));
    /**
     * The tracker's "trackingDistance" field. setTrackerRangeBlocks overwrites it on the object
     * read through trackerField.
     */
    private final Field trackingDistanceField = Objects.requireNonNull(FieldUtils.getDeclaredField(PlayerChunkMap.EntityTracker.class, "trackingDistance", true));
    /**
     * Field "b" of the metadata packet. replaceMetadataInPacket overwrites it.
     */
    private final Field packetMetadataField;

    /**
     * Null until the first setSkinHead call, which looks it up on the class of that call's
     * SkullMeta and keeps it for every later call.
     */
    private Field CraftMetaSkull_profile;

    /**
     * Filled lazily together with CraftMetaSkull_profile, from the same SkullMeta class.
     */
    private Field CraftMetaSkull_serializedProfile;

    public v1_16_R1_NMSManager() {
        // The value of "bp" is fetched through the MyObject wrapper. The cast to a Byte key is
        // unchecked.
        dataWatcherSkinParts = (DataWatcherObject<Byte>) MyObject.wrap(EntityPlayer.class)
                .getField("bp").getObject();
        vehicleEntity = Objects.requireNonNull(FieldUtils.getDeclaredField(Entity.class, "vehicle", true));
        packetMetadataField = Objects.requireNonNull(FieldUtils.getDeclaredField(PacketPlayOutEntityMetadata.class, "b", true));
    }

    @Override
    public Channel getChannel(Player player) {
        // Any player that is not a CraftPlayer fails here with ClassCastException. The same cast
        // pattern is used throughout the class.
        return ((CraftPlayer) player).getHandle().playerConnection.networkManager.channel;
    }

    @Override
    public int getPing(Player player) {
        // Returns the handle's ping field as the server last stored it. No measurement is taken.
        return ((CraftPlayer) player).getHandle().ping;
    }

    @Override
    public int getTick() {
        return Bukkit.getServer().getCurrentTick();
    }

    @Override
    public String serializeToJson(ItemStack itemStack) {
        // Saves an NMS copy of the item into a fresh compound. The compound's string form is the
        // same text that MojangsonParser reads back in deserializeFromJson.
        NBTTagCompound itemCompound = new NBTTagCompound();
        CraftItemStack.asNMSCopy(itemStack).save(itemCompound);
        return itemCompound.toString();
    }

    @Override
    public ItemStack deserializeFromJson(String json) {
        NBTTagCompound nbtTagCompound;
        try {
            // A syntax error prints the stack trace and returns a single STONE item instead of
            // throwing. Callers therefore see the same result for a bad string as for a stored
            // stone.
            nbtTagCompound = MojangsonParser.parse(json);
        } catch (CommandSyntaxException e) {
            e.printStackTrace();
            return new ItemStack(MaterialUtils.getMaterial("STONE"));
        }
        // ItemStack.a builds the NMS stack from the parsed compound, and asBukkitCopy turns it
        // into the Bukkit stack that is returned.
        net.minecraft.server.v1_16_R1.ItemStack itemStack = net.minecraft.server.v1_16_R1.ItemStack.a(nbtTagCompound);
        return CraftItemStack.asBukkitCopy(itemStack);
    }

    @Override
    public void addEntityToWorld(org.bukkit.entity.Entity entity) {
        Entity handle = ((CraftEntity) entity).getHandle();
        // The dead flag is cleared first so that a handle that was removed earlier is re-added as
        // live. The spawn reason is CUSTOM.
        handle.dead = false;
        ((CraftWorld) entity.getWorld()).addEntity(handle, CreatureSpawnEvent.SpawnReason.CUSTOM);
    }

    @Override
    public void clearAllChunksInWorldNoSave(World world) {
        log.info("Удаление всех загруженных чанков мира '" + world.getName() + "'.");
        log.info("Автосохранение мира: " + world.isAutoSave());

        // Every entity in every loaded chunk is detached, and then the provider's loaded-chunk map
        // is cleared. Nothing is saved along the way.
        WorldServer handle = ((CraftWorld) world).getHandle();
        ChunkProviderServer chunkProviderServer = handle.getChunkProvider();

        // Read reflectively from the chunk provider's "loadedChunkMap" field. The cast assumes the
        // field holds a Long2ObjectOpenHashMap of chunks.
        Long2ObjectOpenHashMap<Chunk> loadedChunks = (Long2ObjectOpenHashMap<Chunk>) MyObject.wrap(chunkProviderServer)
                .getField("loadedChunkMap").getObject();

        // Each chunk's entities are copied into a new list first, so removeEntity does not alter
        // the collection being walked.
        loadedChunks.values().forEach(chunk -> Lists.newArrayList(chunk.entities).forEach(chunk::removeEntity));

        // Players are taken out of the distance maps before the chunk map is cleared and are added
        // back afterwards. Both methods are invoked by name through MyObject, so the steps must
        // stay in this order around clear().
        MyObject playerChunkMap = MyObject.wrap(chunkProviderServer.playerChunkMap);
        handle.players.forEach(player -> playerChunkMap.invokeMethod("removePlayerFromDistanceMaps", player));
        loadedChunks.clear();
        handle.players.forEach(player -> playerChunkMap.invokeMethod("addPlayerToDistanceMaps", player));

        log.info("Все загруженные чанки мира " + world.getName() + " закончено.");
    }

    @Override
    public ItemStack fixItem(ItemStack itemStack) {
        // Null passes through as null. A CraftItemStack is returned unchanged, without a copy.
        if (itemStack == null) return null;
        if (itemStack instanceof CraftItemStack) return itemStack;

        // A round trip through an NMS copy rebuilds the stack in the form the server uses for its
        // type and meta.
        ItemStack fixed = CraftItemStack.asBukkitCopy(CraftItemStack.asNMSCopy(itemStack));

        // The result is accepted if the type survived, or if the item's legacy MaterialData
        // converts to the new type. Any other mismatch throws IllegalArgumentException.
        if (fixed != null && (fixed.getType().equals(itemStack.getType())
                || CraftLegacy.fromLegacy(itemStack.getData(), true).equals(fixed.getType()))) {
            return fixed;
        } else {
            throw new IllegalArgumentException("Нельзя преобразовать предмет " + itemStack + " в NMS предмет с тегами, его нельзя представить в виде предмета, только в виде блока!");
        }
    }

    @Override
    public boolean equals(ItemStack first, ItemStack second) {
        // Types are compared before fixItem, so stacks of different types return false without any
        // conversion. A null argument throws here.
        if (!first.getType().equals(second.getType())) return false;
        first = fixItem(first);
        second = fixItem(second);
        if (first.getDurability() != second.getDurability()) return false;
        net.minecraft.server.v1_16_R1.ItemStack nmsFirst = CraftItemStack.asNMSCopy(first);
        net.minecraft.server.v1_16_R1.ItemStack nmsSecond = CraftItemStack.asNMSCopy(second);

        // Tags are compared with Objects.equals, so two stacks that both have no tag count as
        // equal.
        return Objects.equals(nmsFirst.getTag(), nmsSecond.getTag());
    }

    @Override
    public void setLocation(org.bukkit.entity.Entity entity, Location location) {
        setLocation0(entity, location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
    }

    @Override
    public void setLocation(org.bukkit.entity.Entity entity, double locX, double locY, double locZ, float yaw, float pitch) {
        setLocation0(entity, locX, locY, locZ, yaw, pitch);
    }

    @Override
    public void setLocation(org.bukkit.entity.Entity entity, double locX, double locY, double locZ) {
        Entity craftEntity = ((CraftEntity) entity).getHandle();
        // Keeps the handle's current yaw and pitch and changes only the position.
        setLocation0(entity, locX, locY, locZ, craftEntity.yaw, craftEntity.pitch);
    }

    public void setLocation0(org.bukkit.entity.Entity entity, double x, double y, double z, float yaw, float pitch) {
        Entity handle = ((CraftEntity) entity).getHandle();

        // handle.setLocation stores position and angles. pitch and lastPitch are then set again so
        // the previous-tick pitch matches the new one.
        handle.setLocation(x, y, z, yaw, pitch);
        handle.pitch = pitch;
        handle.lastPitch = pitch;

        // lastYaw is moved by 360 so that it lies within 180 degrees of the new yaw. Example:
        // lastYaw 350 and yaw -5 give a delta of 355, so lastYaw becomes -10 and the gap is -5.
        double yawDelta = (double) (handle.lastYaw - yaw);

        if (yawDelta < -180.0D) {
            handle.lastYaw += 360.0F;
        }

        if (yawDelta >= 180.0D) {
            handle.lastYaw -= 360.0F;
        }

        // The box and the cleaned angles are applied last, so setYawPitch0's values replace
        // whatever setLocation stored for yaw and pitch.
        setPosition0(entity, x, y, z);
        setYawPitch0(entity, yaw, pitch);
    }

    public void setPosition0(org.bukkit.entity.Entity entity, double x, double y, double z) {
        Entity handle = ((CraftEntity) entity).getHandle();

        // Builds a box centered on x and z, half the width to each side, running from y up to y
        // plus the height. Example: width 0.6 and height 1.8 at (10, 64, 10) span x and z from 9.7
        // to 10.3 and y from 64 to 65.8.
        float halfWidth = handle.getWidth() / 2.0F;
        float height = handle.getHeight();

        // The finished box is handed to handle.a.
        handle.a(new AxisAlignedBB(x - (double) halfWidth, y, z - (double) halfWidth, x + (double) halfWidth, y + (double) height, z + (double) halfWidth));
    }

    public void setYawPitch0(org.bukkit.entity.Entity entity, float yaw, float pitch) {
        Entity handle = ((CraftEntity) entity).getHandle();

        // Prevent player from trying to crash server
        if (Float.isNaN(yaw)) yaw = 0;
        // NaN becomes 0 silently. An infinite value also becomes 0, and when the handle is a
        // player that player is kicked with a warning logged.
        if (yaw == Float.POSITIVE_INFINITY || yaw == Float.NEGATIVE_INFINITY) {
            if (handle instanceof EntityPlayer) {
                log.warning(handle.getName() + " was caught trying to crash the server with an invalid yaw");
                ((CraftPlayer) handle.getBukkitEntity()).kickPlayer("Infinite yaw (Hacking?)");
            }

            yaw = 0;
        }
        // Pitch goes through the same checks as yaw, with its own warning and kick message.
        if (Float.isNaN(pitch)) pitch = 0;
        if (pitch == Float.POSITIVE_INFINITY || pitch == Float.NEGATIVE_INFINITY) {
            if (handle instanceof EntityPlayer) {
                log.warning(handle.getName() + " was caught trying to crash the server with an invalid pitch");
                ((CraftPlayer) handle.getBukkitEntity()).kickPlayer("Infinite pitch (Hacking?)");
            }

            pitch = 0;
        }

        // Java's % keeps the sign, so results lie in (-360, 360). Example: -370 gives -10 and 725
        // gives 5. Pitch is wrapped, not limited to a narrower range.
        handle.yaw = yaw % 360.0F;
        handle.pitch = pitch % 360.0F;
    }

    /**
     * Only the handle's tab-list name field is written. No packet is sent from this method.
     */
    @Override
    public void setPlayerListNameParam(Player player, String name) {
        ((CraftPlayer) player).getHandle().listName = CraftChatMessage.fromStringOrNull(name);
    }

    @Override
    public void setInventorySize(Inventory inventory, int newSize) {
        try {
            IInventory craftInventory = ((CraftInventoryCustom) inventory).getInventory();
            // Replaces the "items" list with a new list of newSize copies of ItemStack.b, so
            // earlier contents are dropped. Any failure, including ClassCastException for an
            // inventory that is not a CraftInventoryCustom, is printed and ignored.
            MyObject.wrap(craftInventory).setField("items", NonNullList.a(newSize, net.minecraft.server.v1_16_R1.ItemStack.b));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setInventoryTitle(Inventory inventory, String newTitle) {
        try {
            IInventory craftInventory = ((CraftInventoryCustom) inventory).getInventory();
            // Sets the "title" field by name. Failures are printed and ignored, just as in
            // setInventorySize.
            MyObject.wrap(craftInventory).setField("title", newTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public <T> T getHandleEntity(org.bukkit.entity.Entity entity, Class<T> typeClass) {
        // typeClass is not used at runtime. A wrong type shows up as ClassCastException where the
        // caller assigns the result, not here.
        return (T) ((CraftEntity) entity).getHandle();
    }

    @Override
    public Object asNMSCopy(ItemStack itemStack) {
        // fixItem runs first, so an item it rejects throws IllegalArgumentException before any
        // conversion.
        return CraftItemStack.asNMSCopy(fixItem(itemStack));
    }

    public org.bukkit.entity.Entity createPlayerEntity(Location location, String name) {
        WorldServer world = ((CraftWorld) location.getWorld()).getHandle();

        // Builds a player handle with a random UUID and the given name. The handle is not added to
        // the world here, so callers must spawn it themselves.
        Entity player = new EntityPlayer(((CraftServer) Bukkit.getServer()).getServer(), world,
                new GameProfile(UUID.randomUUID(), name), new PlayerInteractManager(world));

        // 0x01 through 0x40 combined give 0x7F, or 127, which sets the seven low bits on the
        // watcher entry read in the constructor.
        player.getDataWatcher().set(dataWatcherSkinParts, (byte) (0x01 | 0x02 | 0x04 | 0x08 | 0x10 | 0x20 | 0x40));

        org.bukkit.entity.Entity bukkitEntity = player.getBukkitEntity();

        // Goes through setLocation0 so the bounding box and cleaned angles are set as well as the
        // position.
        this.setLocation0(bukkitEntity, location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());

        return bukkitEntity;
    }

    @Override
    public org.bukkit.entity.Entity createEntity(Location location, EntityType entityType) {
        // A PLAYER request is routed to createPlayerEntity with a fixed display name.
        if (entityType.equals(EntityType.PLAYER)) return createPlayerEntity(location, "§8NPC");

        Entity entity;

        if (entityType.equals(EntityType.DROPPED_ITEM)) {
            // A dropped item needs a stack when it is constructed, so a STONE stack is used. The
            // pickup delay is set to 5.
            entity = new EntityItem(((CraftWorld) location.getWorld()).getHandle(), location.getX(), location.getY(),
                    location.getZ(), CraftItemStack.asNMSCopy(new ItemStack(MaterialUtils.getMaterial("STONE"))));
            ((EntityItem) entity).pickupDelay = 5;
        } else entity = ((CraftWorld) location.getWorld()).createEntity(location, entityType.getEntityClass());

        // A null result from the world's createEntity is returned as null.
        return entity == null ? null : entity.getBukkitEntity();
    }

    @Override
    public void addPassenger(org.bukkit.entity.Entity entity, org.bukkit.entity.Entity passenger) {
        Entity vehicle = ((CraftEntity) entity).getHandle();
        Entity passengerEntity = ((CraftEntity) passenger).getHandle();

        try {
            // Links both sides directly: the passenger's vehicle field and the vehicle's passenger
            // list. No events fire and no packets are sent here.
            vehicleEntity.set(passengerEntity, vehicle);
            vehicle.passengers.add(passengerEntity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setEntityId(org.bukkit.entity.Entity entity, int id) {
        Entity craftEntity = ((CraftEntity) entity).getHandle();
        // Overwrites the handle's "id" field. Packets built after this call carry the new id.
        MyObject.wrap(craftEntity).setField("id", id);
    }

    @Override
    public ItemStack setPages(ItemStack item, List<BaseComponent> components) {
        // Only written books are accepted. Components are fixed in place with ChatComponentUtils
        // before they are serialized.
        if (!item.getType().equals(MaterialUtils.getMaterial("WRITTEN_BOOK")))
            throw new IllegalArgumentException("item.getType() != BukkitUtils.getMaterial(\"WRITTEN_BOOK\")");
        components.forEach(ChatComponentUtils::fixComponent);
        item = fixItem(item);
        ItemMeta bookMeta = item.getItemMeta();
        CraftMetaBook craftMetaBook = (CraftMetaBook) bookMeta;

        // Every call sets title and author to these fixed values.
        craftMetaBook.setTitle("example:info");
        craftMetaBook.setAuthor("Example Development Team");

        // Each component is serialized to JSON and then parsed into an NMS component. The
        // resulting list replaces any existing pages.
        craftMetaBook.pages = components.stream()
                .map(ComponentSerializer::toString)
                .map(IChatBaseComponent.ChatSerializer::a)
                .collect(Collectors.toList());

        item.setItemMeta(bookMeta);
        return item;
    }

    @Override
    public ItemStack setPagesJson(ItemStack item, String json) {
        if (!item.getType().equals(MaterialUtils.getMaterial("WRITTEN_BOOK")))
            throw new IllegalArgumentException("item.getType() != BukkitUtils.getMaterial(\"WRITTEN_BOOK\")");

        // Unlike setPages, the item does not go through fixItem, so its meta must already be a
        // CraftMetaBook.
        ItemMeta bookMeta = item.getItemMeta();
        CraftMetaBook craftMetaBook = (CraftMetaBook) bookMeta;

        craftMetaBook.setTitle("example:info");
        craftMetaBook.setAuthor("Example Development Team");

        // Splits on CRLF, and each part must be a JSON component; for example, "a\r\nb" yields two
        // pages. Pages are appended to any that already exist.
        for (String part : json.split("\\r\\n"))
            craftMetaBook.pages.add(IChatBaseComponent.ChatSerializer.a(part));

        item.setItemMeta(bookMeta);

        return item;
    }

    @Override
    public void openBook(Player player, ItemStack itemStack) {
        if (!itemStack.getType().equals(MaterialUtils.getMaterial("WRITTEN_BOOK")))
            throw new IllegalArgumentException("item.getType() != BukkitUtils.getMaterial(\"WRITTEN_BOOK\")");
        // The inventory is closed and the hand item is read through Scheduler, while the packets
        // themselves are sent from SENDER_EXECUTOR.
        Scheduler.run(() -> {
            player.closeInventory();
            ItemStack mainHand = player.getInventory().getItemInMainHand();
            // Hotbar slots sit at 36 to 44 in the player's window 0. Example: held slot 2 maps to
            // 38.
            int held = 36 + player.getInventory().getHeldItemSlot();
            NMSSender.SENDER_EXECUTOR.execute(() -> {
                PlayerConnection playerConnection = ((CraftPlayer) player).getHandle().playerConnection;

                // The book is placed in the held slot on the client only, the book is opened, and
                // the original hand item is restored. The server-side inventory is never changed.
                playerConnection.sendPacket(new PacketPlayOutSetSlot(0, held, CraftItemStack.asNMSCopy(itemStack)));
                playerConnection.sendPacket(new PacketPlayOutOpenBook(EnumHand.MAIN_HAND));
                playerConnection.sendPacket(new PacketPlayOutSetSlot(0, held, CraftItemStack.asNMSCopy(mainHand)));
            });
        });
    }

    @Override
    public void setInvisible(org.bukkit.entity.Entity entity, boolean enable) {
        ((CraftEntity) entity).getHandle().setInvisible(enable);
    }

    @Override
    public ItemStack createSkinHead(String value) {
        // Builds a single player head and applies the texture value through setSkinHead.
        return setSkinHead(new ItemStack(MaterialUtils.getMaterial("PLAYER_HEAD"), 1), value);
    }

    @Override
    @SneakyThrows
    public ItemStack setSkinHead(ItemStack itemStack, String value) {
        // Materials whose name contains SKULL are switched to PLAYER_HEAD. A stack whose meta is
        // still not a SkullMeta is returned unchanged.
        if (itemStack.getType().name().contains("SKULL"))
            itemStack.setType(MaterialUtils.getMaterial("PLAYER_HEAD"));
        ItemMeta meta = itemStack.getItemMeta();
        if (!(meta instanceof SkullMeta)) return itemStack;

        SkullMeta skullMeta = (SkullMeta) itemStack.getItemMeta();
        final GameProfile profile = createProfile(value);
        // The profile is stored both as an object and as a serialized compound, so the two
        // skull-meta fields agree. A null profile stores null in both.
        final NBTTagCompound profileData = profile == null ? null : GameProfileSerializer.serialize(new NBTTagCompound(), profile);

        // Используем рефлексию для кэширования каждого поля
        if (CraftMetaSkull_profile == null)
            CraftMetaSkull_profile = FieldUtils.getDeclaredField(skullMeta.getClass(), "profile", true);
        // @SneakyThrows lets IllegalAccessException from the set calls below escape unchecked.
        if (CraftMetaSkull_serializedProfile == null)
            CraftMetaSkull_serializedProfile = FieldUtils.getDeclaredField(skullMeta.getClass(), "serializedProfile", true);

        // Изменение значений полей
        CraftMetaSkull_profile.set(skullMeta, profile);
        CraftMetaSkull_serializedProfile.set(skullMeta, profileData);

        // The edited meta is written back, because getItemMeta handed out a separate meta object.
        itemStack.setItemMeta(skullMeta);
        return itemStack;
    }

    public GameProfile createProfile(String texture) {
        // nameUUIDFromBytes gives the same UUID for the same texture string, which also serves as
        // the profile name. getBytes uses the platform default charset.
        GameProfile gameProfile = new GameProfile(UUID.nameUUIDFromBytes(texture.getBytes()), texture);
        gameProfile.getProperties().put("textures", new Property("textures", texture));
        return gameProfile;
    }

    @Override
    public float getStrength(Material material) {
        // Looks up the block by MaterialUtils' type id and returns the strength of its default
        // block data.
        return IRegistry.BLOCK.fromId(MaterialUtils.getTypeId(material)).getBlockData().strength;
    }

    @Override
    public void updatePlayer(Player player, boolean respawn) {
        EntityPlayer playerEntity = ((CraftPlayer) player).getHandle();
        // All packets are built once, before any are sent, so every recipient receives the same
        // instances.
        PacketPlayOutEntityDestroy destroyEntity = new PacketPlayOutEntityDestroy(playerEntity.getId());
        PacketPlayOutPlayerInfo removePlayer = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, playerEntity);
        PacketPlayOutPlayerInfo addPlayer = new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, playerEntity);
        PacketPlayOutNamedEntitySpawn spawnEntity = new PacketPlayOutNamedEntitySpawn(playerEntity);
        PacketPlayOutEntityMetadata metadata = new PacketPlayOutEntityMetadata(playerEntity.getId(), playerEntity.getDataWatcher(), true);
        PacketPlayOutHeldItemSlot helditem = new PacketPlayOutHeldItemSlot(playerEntity.inventory.itemInHandIndex);
        WorldServer worldserver = (WorldServer) playerEntity.getWorld();
        PacketPlayOutEntityStatus status = new PacketPlayOutEntityStatus(playerEntity, (byte) 28);
        // The respawn packet uses the player's current world keys and seed and passes the current
        // game mode for both mode arguments.
        PacketPlayOutRespawn respawnPacket = new PacketPlayOutRespawn(worldserver.getTypeKey(), worldserver.getDimensionKey(), worldserver.getSeed(), playerEntity.playerInteractManager.getGameMode(), playerEntity.playerInteractManager.getGameMode(), true, true, true);
        PacketPlayOutPosition position = new PacketPlayOutPosition(playerEntity.locX(), playerEntity.locY(), playerEntity.locZ(), playerEntity.yaw, playerEntity.pitch, Collections.emptySet(), 0);
        // Head rotation is scaled from degrees to 256 steps before MathHelper.d is applied.
        // Example: 90 degrees gives 90 * 256 / 360 = 64.
        PacketPlayOutEntityHeadRotation headrotation = new PacketPlayOutEntityHeadRotation(playerEntity, (byte) MathHelper.d((playerEntity.getHeadRotation() * 256.0F) / 360.0F));

        // The first textures property is sent as value and signature joined by a separator
        // character and Java-serialized. Bukkit requires that the outgoing channel be registered
        // for the plugin.
        Collection<Property> props = playerEntity.getProfile().getProperties().get("textures");

        if (props != null && !props.isEmpty()) {
            Property prop = props.iterator().next();
            player.sendPluginMessage(LibsPlugin.getInstance(), "drasavel:skin-update",
                    SerializationUtils.serialize(prop.getValue() + "☭" + prop.getSignature()));
        }

        // The removal, addition and entity packets are built once and shared by every viewer. Only
        // viewers who can see playerEntity get them.
        for (int i = 0; i < playerEntity.world.getPlayers().size(); i++) {
            // Players are read by index from the world's list, and each is cast to EntityPlayer.
            EntityPlayer viewer = (EntityPlayer) playerEntity.world.getPlayers().get(i);
            if (viewer.getBukkitEntity().canSee(playerEntity.getBukkitEntity())) {
                PlayerConnection con = viewer.playerConnection;
                con.sendPacket(removePlayer);
                con.sendPacket(addPlayer);

                // The player's own client is not sent a destroy and respawn of its own entity; it
                // still gets the info removal and addition.
                if (viewer.getId() != playerEntity.getId()) {
                    con.sendPacket(destroyEntity);
                    con.sendPacket(spawnEntity);
                }

                con.sendPacket(headrotation);

                // The equipment list is rebuilt for each viewer from clones of the non-empty
                // slots.
                List<Pair<EnumItemSlot, net.minecraft.server.v1_16_R1.ItemStack>> list = Lists.newArrayList();

                for (EnumItemSlot slot : EnumItemSlot.values()) {
                    net.minecraft.server.v1_16_R1.ItemStack itemStack = playerEntity.getEquipment(slot);

                    if (!itemStack.isEmpty()) {
                        list.add(Pair.of(slot, itemStack.cloneItemStack()));
                    }
                }

                // No equipment packet is sent when every slot is empty.
                if (!list.isEmpty()) {
                    con.sendPacket(new PacketPlayOutEntityEquipment(playerEntity.getId(), list));
                }
            }
        }

        // The player's own connection then receives metadata, the optional respawn, position, held
        // slot and status, in that order.
        PlayerConnection connection = playerEntity.playerConnection;
        connection.sendPacket(metadata);
        if (respawn) connection.sendPacket(respawnPacket);
        connection.sendPacket(position);
        connection.sendPacket(helditem);
        connection.sendPacket(status);
        // updateAbilities is deferred through Scheduler, while health and both containers are
        // resent immediately.
        Scheduler.run(playerEntity::updateAbilities);
        playerEntity.triggerHealthUpdate();
        playerEntity.updateInventory(playerEntity.activeContainer);
        playerEntity.updateInventory(playerEntity.defaultContainer);
    }

    @Override
    @SneakyThrows
    public void setTrackerRangeBlocks(org.bukkit.entity.Entity entity, int range) {
        // A handle without a tracker makes the set below fail. @SneakyThrows rethrows the
        // reflection exceptions unchecked.
        Object tracker = trackerField.get(((CraftEntity) entity).getHandle());
        trackingDistanceField.set(tracker, range);
    }

    @Override
    @SneakyThrows
    public void replaceMetadataInPacket(Object metadataPacket, org.bukkit.entity.Entity clientEntity) {
        // The packet's "b" field is replaced with the result of c() on clientEntity's data
        // watcher, so the packet carries that entity's metadata whatever entity it was built for.
        packetMetadataField.set(metadataPacket, ((CraftEntity) clientEntity)
                .getHandle().getDataWatcher().c());
    }

    @Override
    public void openFakeAnvil(Session session, Location playerLocation) {
        EntityPlayer handle = ((CraftPlayer) session.getPlayer()).getHandle();
        // The same counter value identifies both the new container and the open-window packet.
        int id = handle.nextContainerCounter();

        BlockPosition position = new BlockPosition(
                playerLocation.getBlockX(),
                playerLocation.getBlockY(),
                playerLocation.getBlockZ()
        );
        WorldServer world = ((CraftWorld) session.getPlayer().getWorld()).getHandle();
        // The anonymous ContainerAnvil lets only a human whose name equals the session's name use
        // it. Its access is tied to the given block position.
        handle.activeContainer = new ContainerAnvil(id, ((CraftInventoryPlayer) session.getPlayer().getInventory()).getInventory(),
                ContainerAccess.at(world, position)) {
            @Override
            public boolean canUse(EntityHuman human) {
                return human.getName().equals(session.getName());
            }
        };
        // The window is opened with a fixed title. The player is then registered as a slot
        // listener on the new container, so slot changes are sent back to it.
        handle.playerConnection.sendPacket(new PacketPlayOutOpenWindow(id, Containers.ANVIL,
                new ChatComponentText("Наковальня")));
        handle.activeContainer.addSlotListener(handle);
    }

    @Override
    public String getNamespaceKey(ItemStack itemStack) {
        // Returns the registry key of the item's type as a string, for example "minecraft:stone".
        return IRegistry.ITEM.getKey(CraftItemStack.asNMSCopy(itemStack).getItem()).toString();
    }

    @Override
    public EntityType getEntityTypeById(int entityTypeId) {
        // Takes the key from i() on the entity type and strips a leading "entities/" only if it is
        // present. Example: "entities/pig" becomes "pig", which EntityType.fromName resolves.
        String key = ((EntityTypes<?>) IRegistry.ENTITY_TYPE.fromId(entityTypeId)).i().getKey();

        return EntityType.fromName(StringUtils.removeStart(key, "entities/"));
    }

    /**
     * Has an empty body, so calls have no effect.
     */
    @Override
    public void registerEntity(Class entityClass, EntityType type) {

    }

    @Override
    public Object getParticleOptions(Class<?> dataType, Object... dataParameters) {
        // Void-typed particles take no options and get null.
        if (dataType.equals(Void.class)) return null;

        boolean emptyOptions = ArrayUtils.isEmpty(dataParameters);

        // BlockData needs both a material and a data string. With fewer than two parameters it
        // falls back to GOLD_BLOCK with null data.
        if (dataType.equals(BlockData.class)) {
            emptyOptions = ArrayUtils.getLength(dataParameters) < 2;
            return CraftBlockData.newData(emptyOptions ? Material.GOLD_BLOCK : (Material) dataParameters[0],
                    emptyOptions ? null : (String) dataParameters[1]);
        } else if (dataType.equals(MaterialData.class)) {
            // The data byte is taken from the second parameter when present and is 0 otherwise.
            // The material falls back to GOLD_BLOCK.
            return new MaterialData(emptyOptions ? Material.GOLD_BLOCK : (Material) dataParameters[0],
                    ArrayUtils.getLength(dataParameters) > 1 ? (byte) dataParameters[1] : 0x0);
        } else if (dataType.equals(Particle.DustOptions.class)) {
            // Dust needs a color and a size. With fewer than two parameters it falls back to RED
            // at size 1.
            emptyOptions = ArrayUtils.getLength(dataParameters) < 2;
            return new Particle.DustOptions(emptyOptions ? Color.RED : (Color) dataParameters[0],
                    emptyOptions ? 1.f : (float) dataParameters[1]);
        } else if (dataType.equals(ItemStack.class)) {
            // Uses the first parameter as the material, or GOLD_BLOCK when none is given. Any
            // other data type throws IllegalArgumentException.
            return new ItemStack(emptyOptions ? Material.GOLD_BLOCK : (Material) dataParameters[0]);
        }
        throw new IllegalArgumentException(String.format("Unsupported data type %s", dataType));
    }
}

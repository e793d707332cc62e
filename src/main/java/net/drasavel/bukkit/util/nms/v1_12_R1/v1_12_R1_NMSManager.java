/*
 * Implements the NMSManager operations for the v1_12_R1 server by casting Bukkit objects to their
 * Craft wrappers and working on the underlying server handles, largely through reflection. Field
 * initializers and the constructor resolve most reflected Fields once, so a missing field fails
 * construction rather than a later call; setSkinHead instead caches its field on first use. The
 * location setters all funnel into setLocation0, which relies on setPosition0 and setYawPitch0.
 * Item helpers pass through fixItem to get a CraftItemStack. Packet-based methods write straight
 * to each player's PlayerConnection.
 */
package net.drasavel.bukkit.util.nms.v1_12_R1;

import com.mojang.authlib.GameProfile;
import com.mojang.authlib.properties.Property;

import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;

import java.lang.reflect.Field;
import java.util.ArrayList;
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
import net.drasavel.core.util.Try;
import net.md_5.bungee.api.chat.BaseComponent;
import net.md_5.bungee.chat.ComponentSerializer;
import net.minecraft.server.v1_12_R1.AxisAlignedBB;
import net.minecraft.server.v1_12_R1.Block;
import net.minecraft.server.v1_12_R1.BlockPosition;
import net.minecraft.server.v1_12_R1.ChatMessage;
import net.minecraft.server.v1_12_R1.Chunk;
import net.minecraft.server.v1_12_R1.ContainerAnvil;
import net.minecraft.server.v1_12_R1.DataWatcherObject;
import net.minecraft.server.v1_12_R1.Entity;
import net.minecraft.server.v1_12_R1.EntityHuman;
import net.minecraft.server.v1_12_R1.EntityItem;
import net.minecraft.server.v1_12_R1.EntityPlayer;
import net.minecraft.server.v1_12_R1.EntityTrackerEntry;
import net.minecraft.server.v1_12_R1.EntityTypes;
import net.minecraft.server.v1_12_R1.EnumHand;
import net.minecraft.server.v1_12_R1.EnumItemSlot;
import net.minecraft.server.v1_12_R1.IChatBaseComponent;
import net.minecraft.server.v1_12_R1.IInventory;
import net.minecraft.server.v1_12_R1.Item;
import net.minecraft.server.v1_12_R1.MathHelper;
import net.minecraft.server.v1_12_R1.MinecraftKey;
import net.minecraft.server.v1_12_R1.MojangsonParseException;
import net.minecraft.server.v1_12_R1.MojangsonParser;
import net.minecraft.server.v1_12_R1.NBTTagCompound;
import net.minecraft.server.v1_12_R1.NonNullList;
import net.minecraft.server.v1_12_R1.PacketDataSerializer;
import net.minecraft.server.v1_12_R1.PacketPlayOutCustomPayload;
import net.minecraft.server.v1_12_R1.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment;
import net.minecraft.server.v1_12_R1.PacketPlayOutEntityHeadRotation;
import net.minecraft.server.v1_12_R1.PacketPlayOutEntityMetadata;
import net.minecraft.server.v1_12_R1.PacketPlayOutEntityStatus;
import net.minecraft.server.v1_12_R1.PacketPlayOutHeldItemSlot;
import net.minecraft.server.v1_12_R1.PacketPlayOutNamedEntitySpawn;
import net.minecraft.server.v1_12_R1.PacketPlayOutOpenWindow;
import net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo;
import net.minecraft.server.v1_12_R1.PacketPlayOutPosition;
import net.minecraft.server.v1_12_R1.PacketPlayOutRespawn;
import net.minecraft.server.v1_12_R1.PacketPlayOutSetSlot;
import net.minecraft.server.v1_12_R1.PlayerChunkMap;
import net.minecraft.server.v1_12_R1.PlayerConnection;
import net.minecraft.server.v1_12_R1.PlayerInteractManager;
import net.minecraft.server.v1_12_R1.RegistryID;
import net.minecraft.server.v1_12_R1.WorldServer;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.SerializationUtils;
import org.apache.commons.lang3.reflect.FieldUtils;
import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;
import org.bukkit.craftbukkit.v1_12_R1.CraftServer;
import org.bukkit.craftbukkit.v1_12_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftInventoryCustom;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftInventoryPlayer;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftMetaBook;
import org.bukkit.craftbukkit.v1_12_R1.map.CraftMapView;
import org.bukkit.craftbukkit.v1_12_R1.util.CraftChatMessage;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.event.entity.CreatureSpawnEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.inventory.meta.SkullMeta;
import org.bukkit.material.MaterialData;

/**
 * Every method casts its Bukkit arguments to Craft classes, so passing objects from another server
 * implementation fails with ClassCastException.
 */
public class v1_12_R1_NMSManager implements NMSManager {

    private static final Logger log = Logger.getLogger(v1_12_R1_NMSManager.class.getName());
    /**
     * Read once in the constructor from EntityPlayer's static "br" field; createPlayerEntity
     * stores the byte 0x7F under this key on each new player entity.
     */
    private final DataWatcherObject<Byte> skinPartsObject;
    /**
     * Entity's "au" field, made accessible in the constructor; addPassenger writes the vehicle's
     * handle into it on the passenger.
     */
    private Field vehicleEntity;
    private Field worldMapField;
    /**
     * Stays null until the first setSkinHead call on a skull, then holds the "profile" field of
     * that first meta's class for all later calls.
     */
    private Field craftMetaSkullProfile;
    /**
     * Block's "strength" field, resolved and made accessible while the instance is built;
     * getStrength reads it.
     */
    private final Field strengthBlock = Try.unchecked(() -> {
        final Field strength = Block.class.getDeclaredField("strength");
        strength.setAccessible(true);
        return strength;
    });
    /**
     * FieldUtils.getDeclaredField returns null when the field is absent, so requireNonNull makes
     * construction fail at once instead of a later NullPointerException in setTrackerRangeBlocks.
     */
    private final Field entityTracker = Objects.requireNonNull(FieldUtils.getDeclaredField(Entity.class, "tracker", true));
    /**
     * EntityTrackerEntry's "e" field, written by setTrackerRangeBlocks; the same null rule as
     * above applies.
     */
    private final Field trackerRangeField = Objects.requireNonNull(FieldUtils.getDeclaredField(EntityTrackerEntry.class, "e", true));

    /**
     * PacketPlayOutEntityMetadata's "b" field; replaceMetadataInPacket overwrites it.
     */
    private Field packetMetadataField;

    @SneakyThrows
    public v1_12_R1_NMSManager() {
        packetMetadataField = PacketPlayOutEntityMetadata.class.getDeclaredField("b");
        packetMetadataField.setAccessible(true);
        vehicleEntity = Entity.class.getDeclaredField("au");
        vehicleEntity.setAccessible(true);
        // The cast is unchecked because of erasure; a field of another type would only fail later
        // when createPlayerEntity uses it.
        skinPartsObject = (DataWatcherObject<Byte>) new MyObject(EntityPlayer.class).getField("br").getObject();
        worldMapField = CraftMapView.class.getDeclaredField("worldMap");
        worldMapField.setAccessible(true);
    }

    @Override
    public Channel getChannel(Player player) {
        return ((CraftPlayer) player).getHandle().playerConnection.networkManager.channel;
    }

    @Override
    public int getPing(Player player) {
        return ((CraftPlayer) player).getHandle().ping;
    }

    @Override
    public int getTick() {
        return ((CraftServer) Bukkit.getServer()).getServer().aq();
    }

    /**
     * Saves the NMS copy into a fresh compound and returns the compound's text form;
     * deserializeFromJson parses that same form with MojangsonParser, so the two round-trip.
     */
    @Override
    public String serializeToJson(ItemStack itemStack) {
        NBTTagCompound nbtTagCompound = new NBTTagCompound();
        CraftItemStack.asNMSCopy(itemStack).save(nbtTagCompound);
        return nbtTagCompound.toString();
    }

    /**
     * On malformed input the stack trace is printed and a single stone stack is returned, so
     * callers get an item instead of an exception.
     */
    @Override
    public ItemStack deserializeFromJson(String json) {
        NBTTagCompound nbtTagCompound;
        try {
            nbtTagCompound = MojangsonParser.parse(json);
        } catch (MojangsonParseException e) {
            e.printStackTrace();
            return new ItemStack(MaterialUtils.getMaterial("STONE"));
        }
        net.minecraft.server.v1_12_R1.ItemStack itemStack = new net.minecraft.server.v1_12_R1.ItemStack(nbtTagCompound);
        return CraftItemStack.asBukkitCopy(itemStack);
    }

    @Override
    public void addEntityToWorld(org.bukkit.entity.Entity entity) {
        // The dead flag is reset before adding so a handle that was removed earlier is marked
        // alive again when it goes back into the world.
        final Entity handle = ((CraftEntity) entity).getHandle();
        handle.dead = false;
        ((CraftWorld) entity.getWorld()).addEntity(handle, CreatureSpawnEvent.SpawnReason.CUSTOM);
    }

    /**
     * Despawns entities in all loaded chunks, then drops the chunks from memory without calling
     * any save, logging the world name and its autosave setting.
     */
    @Override
    public void clearAllChunksInWorldNoSave(World world) {
        log.info("Удаление всех загруженных чанков мира '" + world.getName() + "'.");
        log.info("Автосохранение мира: " + world.isAutoSave());

        final CraftWorld craftWorld = (CraftWorld) world;
        final WorldServer handle = craftWorld.getHandle();

        // Деспавним все сущности
        handle.getChunkProviderServer().chunks.values().forEach(Chunk::removeEntities);

        // Players leave the player chunk map before the provider's chunk map and unload queue are
        // emptied, then rejoin, so addPlayer runs against an empty chunk set; clearing the unload
        // queue too means no queued unload refers to a dropped chunk.
        final PlayerChunkMap playerChunkMap = handle.getPlayerChunkMap();
        handle.players.forEach(pl -> playerChunkMap.removePlayer(((EntityPlayer) pl)));
        handle.getChunkProviderServer().unloadQueue.clear();
        handle.getChunkProviderServer().chunks.clear();
        handle.players.forEach(pl -> playerChunkMap.addPlayer(((EntityPlayer) pl)));

        log.info("Все загруженные чанки мира " + world.getName() + " закончено.");
    }

    /**
     * Null passes through as null and a CraftItemStack comes back unchanged. Any other stack is
     * rebuilt through an NMS copy, and if the rebuilt type differs from the input type the
     * material has no item form, so the method throws.
     */
    @Override
    public ItemStack fixItem(ItemStack itemStack) {
        if (itemStack == null)
            return null;
        if (itemStack instanceof CraftItemStack)
            return itemStack;
        final ItemStack fix = CraftItemStack.asBukkitCopy(CraftItemStack.asNMSCopy(itemStack));
        if (fix == null || fix.getType() != itemStack.getType())
            throw new IllegalArgumentException(
                    "Нельзя преобразовать предмет " + itemStack  + " в NMS предмет с тегами, его нельзя представить в виде предмета, только в виде блока!");
        return fix;
    }

    /**
     * Compares type first, then durability, then NBT tags with Objects.equals, so two untagged
     * stacks match through their null tags. Amount is never compared: 1 stone and 64 stone with no
     * tags return true. A null argument throws NullPointerException at the first getType.
     */
    @Override
    public boolean equals(ItemStack first, ItemStack second) {
        if (!first.getType().equals(second.getType()))
            return false;

        first = fixItem(first);
        second = fixItem(second);
        if (first.getDurability() != second.getDurability())
            return false;
        final net.minecraft.server.v1_12_R1.ItemStack itemStack1 = CraftItemStack.asNMSCopy(first);
        final net.minecraft.server.v1_12_R1.ItemStack itemStack2 = CraftItemStack.asNMSCopy(second);
        return Objects.equals(itemStack1.getTag(), itemStack2.getTag());
    }

    @Override
    public void setLocation(org.bukkit.entity.Entity entity, Location location) {
        setLocation0(entity, location.getX(), location.getY(), location.getZ(), location.getYaw(), location.getPitch());
    }

    @Override
    public void setLocation(org.bukkit.entity.Entity entity, double locX, double locY, double locZ, float yaw,
                            float pitch) {
        setLocation0(entity, locX, locY, locZ, yaw, pitch);
    }

    /**
     * Keeps the handle's current yaw and pitch, so only the position changes.
     */
    @Override
    public void setLocation(org.bukkit.entity.Entity entity, double locX, double locY, double locZ) {
        final Entity handle = ((CraftEntity) entity).getHandle();
        setLocation0(entity, locX, locY, locZ, handle.yaw, handle.pitch);
    }

    /**
     * Current and last coordinates and angles get the same values, so there is no step between an
     * old and a new position. setPosition0 then rebuilds the bounding box and setYawPitch0 cleans
     * up the angles.
     */
    public void setLocation0(final org.bukkit.entity.Entity entity, double x, double y, double z, float yaw, float pitch) {
        final Entity handle = ((CraftEntity) entity).getHandle();

        handle.locX = x;
        handle.lastX = x;
        handle.locY = y;
        handle.lastY = y;
        handle.locZ = z;
        handle.lastZ = z;
        handle.yaw = yaw;
        handle.lastYaw = yaw;
        handle.pitch = pitch;
        handle.lastPitch = pitch;
        double yawDelta;
        if ((yawDelta = handle.lastYaw - yaw) < -180.0)
            handle.lastYaw += 360.0f;
        if (yawDelta >= 180.0)
            handle.lastYaw -= 360.0f;
        setPosition0(entity, handle.locX, handle.locY, handle.locZ);
        setYawPitch0(entity, yaw, pitch);
    }

    /**
     * Builds a box centred on x and z with its bottom at y and passes it to the handle's a method.
     * Example: width 0.6 and length 1.8 at (10, 64, 10) gives 9.7..10.3 on x and z and 64..65.8 on
     * y.
     */
    public void setPosition0(final org.bukkit.entity.Entity entity, double x, double y, double z) {
        final Entity handle = ((CraftEntity) entity).getHandle();

        handle.locX = x;
        handle.locY = y;
        handle.locZ = z;
        float halfWidth = handle.width / 2.0f;
        float height = handle.length;
        handle.a(new AxisAlignedBB(x - halfWidth, y, z - halfWidth, x + halfWidth, y + height, z + halfWidth));
    }

    /**
     * NaN angles become 0. An infinite angle becomes 0 and, for a player, also logs a warning and
     * kicks that player. The final % 360 keeps the sign of the input, so -450 stores -90 and 725
     * stores 5.
     */
    public void setYawPitch0(final org.bukkit.entity.Entity entity, float yaw, float pitch) {
        final Entity handle = ((CraftEntity) entity).getHandle();

        if (Float.isNaN(yaw)) {
            yaw = 0;
        }

        if (yaw == Float.POSITIVE_INFINITY || yaw == Float.NEGATIVE_INFINITY) {
            if (handle instanceof EntityPlayer) {
                log.warning(handle.getName() + " was caught trying to crash the server with an invalid yaw");
                ((CraftPlayer) handle.getBukkitEntity()).kickPlayer("Infinite yaw (Hacking?)");
            }
            yaw = 0;
        }

        if (Float.isNaN(pitch)) {
            pitch = 0;
        }

        if (pitch == Float.POSITIVE_INFINITY || pitch == Float.NEGATIVE_INFINITY) {
            if (handle instanceof EntityPlayer) {
                log.warning(handle.getName() + " was caught trying to crash the server with an invalid pitch");
                ((CraftPlayer) handle.getBukkitEntity()).kickPlayer("Infinite pitch (Hacking?)");
            }
            pitch = 0;
        }

        handle.yaw = yaw % 360.0f;
        handle.pitch = pitch % 360.0f;
    }

    @Override
    public void setPlayerListNameParam(Player player, String name) {
        EntityPlayer handle = ((CraftPlayer) player).getHandle();
        // CraftChatMessage.fromString returns an array and only its first component is kept as the
        // list name.
        handle.listName = CraftChatMessage.fromString(name)[0];
    }

    /**
     * Replaces the backing IInventory's "items" list with a new NonNullList of newSize built by
     * NonNullList.a, so the old list and its stacks are no longer referenced by the inventory. A
     * non-custom inventory or reflection failure is printed and swallowed, leaving the inventory
     * unchanged.
     */
    @Override
    public void setInventorySize(Inventory inventory, int newSize) {
        try {
            CraftInventoryCustom craftInventoryCustom = ((CraftInventoryCustom) inventory);

            IInventory iInventory = craftInventoryCustom.getInventory();
            Field field = iInventory.getClass().getDeclaredField("items");
            field.setAccessible(true);
            field.set(iInventory, NonNullList.a(newSize, net.minecraft.server.v1_12_R1.ItemStack.a));
            field.setAccessible(false);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Writes the backing IInventory's "title" field directly; failures, including a non-custom
     * inventory, are printed and ignored.
     */
    @Override
    public void setInventoryTitle(Inventory inventory, String newTitle) {
        try {
            CraftInventoryCustom craftInventoryCustom = ((CraftInventoryCustom) inventory);

            IInventory iInventory = craftInventoryCustom.getInventory();
            Field field = iInventory.getClass().getDeclaredField("title");
            field.setAccessible(true);
            field.set(iInventory, newTitle);
            field.setAccessible(false);
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * typeClass only fixes T for the caller; nothing checks the handle against it, so a mismatch
     * shows up as ClassCastException where the result is assigned.
     */
    @Override
    public <T> T getHandleEntity(org.bukkit.entity.Entity entity, Class<T> typeClass) {
        return (T) ((CraftEntity) entity).getHandle();
    }

    @Override
    public Object asNMSCopy(ItemStack itemStack) {
        // fixItem runs first, so an item that has no item form throws IllegalArgumentException
        // here rather than producing a copy of another type.
        itemStack = fixItem(itemStack);
        return CraftItemStack.asNMSCopy(itemStack);
    }

    /**
     * Builds a player handle with a random UUID and the given name but does not add it to the
     * world; addEntityToWorld does that. setLocation0 is used so the new entity also gets its
     * bounding box.
     */
    public org.bukkit.entity.Entity createPlayerEntity(Location location, String name) {
        final CraftWorld craftWorld = (CraftWorld) location.getWorld();
        final Entity entity = new EntityPlayer(
                        ((CraftServer) Bukkit.getServer()).getServer(),
                        craftWorld.getHandle(),
                        new GameProfile(UUID.randomUUID(), name),
                        new PlayerInteractManager(craftWorld.getHandle())
        );
        entity.getDataWatcher().set(skinPartsObject, (byte) 0x7F);
        final org.bukkit.entity.Entity bukkit = entity.getBukkitEntity();
        setLocation0(bukkit, location.getX(), location.getY(), location.getZ(), location.getYaw(),
                location.getPitch());
        return bukkit;
    }

    /**
     * PLAYER yields an NPC player entity and DROPPED_ITEM a stone item entity with pickupDelay 5.
     * Every other type goes through CraftWorld.createEntity, and a null result gives null. None of
     * the returned entities is added to the world.
     */
    @Override
    public org.bukkit.entity.Entity createEntity(Location location, EntityType entityType) {
        if (entityType.equals(EntityType.PLAYER)) {
            return createPlayerEntity(location, "\u00a78NPC");
        }
        final Object result;
        if (entityType.equals(EntityType.DROPPED_ITEM)) {
            result = new EntityItem(
                    ((CraftWorld) location.getWorld()).getHandle(),
                    location.getX(),
                    location.getY(),
                    location.getZ(),
                    CraftItemStack.asNMSCopy(new ItemStack(MaterialUtils.getMaterial("STONE")))
            );
            ((EntityItem) result).pickupDelay = 5;
        } else {
            result = ((CraftWorld) location.getWorld()).createEntity(location, entityType.getEntityClass());
        }
        return result == null ? null : ((Entity) result).getBukkitEntity();
    }

    /**
     * Writes the vehicle into the passenger's reflected field first, so if that write throws the
     * vehicle's passenger list is left untouched. The exception is printed, not rethrown, and no
     * packets are sent here.
     */
    @Override
    public void addPassenger(org.bukkit.entity.Entity entity, org.bukkit.entity.Entity passenger) {
        Entity entityPass = ((CraftEntity) passenger).getHandle();
        Entity entityEntity = ((CraftEntity) entity).getHandle();
        try {
            vehicleEntity.set(entityPass, entityEntity);
            entityEntity.passengers.add(entityPass);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setEntityId(org.bukkit.entity.Entity entity, int id) {
        Entity craftEntity = ((CraftEntity) entity).getHandle();
        // Writes the handle's "id" field through MyObject.
        MyObject.wrap(craftEntity).setField("id", id);
    }

    /**
     * Each component is fixed in place by ChatComponentUtils.fixComponent, serialized to JSON and
     * turned back into a server component by ChatSerializer.a; the result replaces all existing
     * pages. The returned stack may be a new instance when the input was not a CraftItemStack, so
     * callers must use the return value.
     */
    @Override
    public ItemStack setPages(ItemStack item, List<BaseComponent> components) {
        if (!item.getType().equals(MaterialUtils.getMaterial("WRITTEN_BOOK")))
            throw new IllegalArgumentException("item.getType() != BukkitUtils.getMaterial(\"WRITTEN_BOOK\")");

        components.forEach(ChatComponentUtils::fixComponent);
        item = fixItem(item);

        final ItemMeta meta = item.getItemMeta();
        final CraftMetaBook craft = ((CraftMetaBook) meta);
        craft.pages =
                components.stream().map(ComponentSerializer::toString).map(IChatBaseComponent.ChatSerializer::a).collect(Collectors.toList());
        item.setItemMeta(meta);
        return item;
    }

    /**
     * Like setPages, but the whole book becomes one page parsed from the single JSON string.
     */
    @Override
    public ItemStack setPagesJson(ItemStack item, String json) {
        if (!item.getType().equals(MaterialUtils.getMaterial("WRITTEN_BOOK")))
            throw new IllegalArgumentException("item.getType() != BukkitUtils.getMaterial(\"WRITTEN_BOOK\")");
        item = fixItem(item);

        final ItemMeta meta = item.getItemMeta();
        final CraftMetaBook craft = ((CraftMetaBook) meta);
        craft.pages = new ArrayList<>(1);
        craft.pages.add(IChatBaseComponent.ChatSerializer.a(json));
        item.setItemMeta(meta);
        return item;
    }

    /**
     * The type check runs on the caller's thread, while the inventory is closed inside
     * Scheduler.run and the packets go out on NMSSender.SENDER_EXECUTOR. Only the client's view
     * changes: the server inventory is never modified.
     */
    @Override
    public void openBook(Player player, ItemStack itemStack) {
        if (!itemStack.getType().equals(MaterialUtils.getMaterial("WRITTEN_BOOK")))
            throw new IllegalArgumentException("item.getType() != BukkitUtils.getMaterial(\"WRITTEN_BOOK\")");

        Scheduler.run(() -> {
            player.closeInventory();
            NMSSender.SENDER_EXECUTOR.execute(() -> {
                final ItemStack mainHand = player.getInventory().getItemInMainHand();
                // Window 0 slot number for the held hotbar slot; with held slot 2 this is 38.
                final int held = 36 + player.getInventory().getHeldItemSlot();
                final PlayerConnection playerConnection = ((CraftPlayer) player).getHandle().playerConnection;
                // The book must be in the client's hand before the open payload and the real item
                // restored only afterwards; reordering would open whatever the player actually
                // holds.
                playerConnection.sendPacket(
                        new PacketPlayOutSetSlot(0, held, CraftItemStack.asNMSCopy(itemStack))
                );
                PacketDataSerializer dataSerializer = new PacketDataSerializer(Unpooled.buffer());
                dataSerializer.a(EnumHand.MAIN_HAND);
                playerConnection.sendPacket(
                        new PacketPlayOutCustomPayload("MC|BOpen", dataSerializer)
                );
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
        // Builds one SKULL_ITEM with data value 3 and applies the texture through setSkinHead.
        return setSkinHead(new ItemStack(MaterialUtils.getMaterial("SKULL_ITEM"), 1, (short) 3), value);
    }

    @Override
    @SneakyThrows
    public ItemStack setSkinHead(ItemStack itemStack, String value) {
        // Non-skull items are returned unchanged rather than rejected.
        if (itemStack.getType() != MaterialUtils.getMaterial("SKULL_ITEM"))
            return itemStack;
        SkullMeta skullMeta = ((SkullMeta) itemStack.getItemMeta());
        if (craftMetaSkullProfile == null) {
            craftMetaSkullProfile = FieldUtils.getDeclaredField(skullMeta.getClass(), "profile", true);
        }

        // The profile is written into the meta copy, and setItemMeta stores it back on the stack.
        craftMetaSkullProfile.set(skullMeta, createProfile(value));
        itemStack.setItemMeta(skullMeta);
        return itemStack;
    }

    /**
     * UUID.nameUUIDFromBytes is deterministic, so the same texture string always yields the same
     * UUID; the texture doubles as the profile name, and the property carries no signature.
     * getBytes uses the platform default charset.
     */
    public GameProfile createProfile(String texture) {
        final GameProfile gameProfile = new GameProfile(UUID.nameUUIDFromBytes(texture.getBytes()), texture);
        gameProfile.getProperties().put("textures", new Property("textures", texture));
        return gameProfile;
    }

    @Override
    public float getStrength(Material material) {
        // Looks the block up by the material's numeric id and reads its reflected strength field.
        return Try.unchecked(() -> (float) strengthBlock.get(Block.getById(material.getId())));
    }

    /**
     * Each packet is built once and reused for every viewer. Viewers get the player-info remove
     * and add, entity respawn, head rotation and equipment; the player's own client then gets
     * metadata, an optional respawn, position, held slot and status, followed by ability, health
     * and inventory refreshes.
     */
    @Override
    public void updatePlayer(Player player, boolean respawn) {
        EntityPlayer ep = ((CraftPlayer) player).getHandle();

        PacketPlayOutEntityDestroy destroyEntity = new PacketPlayOutEntityDestroy(ep.getId());
        PacketPlayOutPlayerInfo removePlayer = new PacketPlayOutPlayerInfo(
            PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, ep
        );
        PacketPlayOutPlayerInfo addPlayer = new PacketPlayOutPlayerInfo(
            PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, ep
        );
        PacketPlayOutNamedEntitySpawn spawnEntity = new PacketPlayOutNamedEntitySpawn(ep);
        PacketPlayOutEntityMetadata metadata = new PacketPlayOutEntityMetadata(ep.getId(), ep.getDataWatcher(), true);
        PacketPlayOutHeldItemSlot heldItem = new PacketPlayOutHeldItemSlot(ep.inventory.itemInHandIndex);
        WorldServer worldServer = (WorldServer) ep.getWorld();
        PacketPlayOutEntityStatus status = new PacketPlayOutEntityStatus(ep, (byte) 28);
        PacketPlayOutRespawn respawnPacket = new PacketPlayOutRespawn(worldServer.worldProvider.getDimensionManager()
                .getDimensionID(), worldServer.getDifficulty(), worldServer.getWorldData().getType(),
                ep.playerInteractManager.getGameMode());
        PacketPlayOutPosition position = new PacketPlayOutPosition(ep.locX, ep.locY, ep.locZ, ep.yaw, ep.pitch,
                Collections.emptySet(), 0);

        // Degrees are scaled to 256 steps per turn: 90 degrees gives 64.0, which goes through
        // MathHelper.d before the byte cast.
        PacketPlayOutEntityHeadRotation headRotation = new PacketPlayOutEntityHeadRotation(ep, (byte) MathHelper.d(ep.getHeadRotation() * 256.0f / 360.0f));

        Collection<Property> props = ep.getProfile().getProperties().get("textures");

        // Only the first "textures" property is sent: its value and signature joined by one
        // separator character, Java-serialized, on the "drasavel:skin-update" plugin channel.
        if (props != null && !props.isEmpty()) {
            Property prop = props.iterator().next();
            player.sendPluginMessage(LibsPlugin.getInstance(), "drasavel:skin-update", SerializationUtils.serialize(prop.getValue() + "☭" + prop.getSignature()));
        }

        for (int i = 0; i < ep.world.players.size(); ++i) {
            EntityPlayer ep1 = (EntityPlayer) ep.world.players.get(i);
            // Only players that can see ep get the refresh. The check goes from ep1 to ep, not the
            // reverse.
            if (ep1.getBukkitEntity().canSee(ep.getBukkitEntity())) {

                PlayerConnection con = ep1.playerConnection;
                con.sendPacket(removePlayer);
                con.sendPacket(addPlayer);
                // A viewer who is the player itself gets the info packets but never destroy and
                // spawn for its own entity id.
                if (ep1.getId() != ep.getId()) {
                    con.sendPacket(destroyEntity);
                    con.sendPacket(spawnEntity);
                }
                con.sendPacket(headRotation);

                for (int j = 0; j < EnumItemSlot.values().length; ++j) {
                    EnumItemSlot slot = EnumItemSlot.values()[j];
                    net.minecraft.server.v1_12_R1.ItemStack itemstack = ep.getEquipment(slot);
                    // Empty slots are skipped, so a viewer only receives equipment packets for
                    // slots the player actually fills.
                    if (!itemstack.isEmpty())
                        con.sendPacket(new PacketPlayOutEntityEquipment(ep.getId(), slot, itemstack));
                }
            }
        }

        final PlayerConnection playerConn = ep.playerConnection;
        playerConn.sendPacket(metadata);
        if (respawn)
            playerConn.sendPacket(respawnPacket);
        // The empty flag set makes every coordinate absolute, and the teleport id is 0.
        playerConn.sendPacket(position);
        playerConn.sendPacket(heldItem);
        playerConn.sendPacket(status);

        // Abilities are updated through Scheduler while health and inventories are refreshed right
        // away in this call.
        Scheduler.run(ep::updateAbilities);

        ep.triggerHealthUpdate();
        // Both the open container and the player's own inventory container are resent, so the
        // client sees both even when they differ.
        ep.updateInventory(ep.activeContainer);
        ep.updateInventory(ep.defaultContainer);
    }

    /**
     * Reads the handle's tracker entry and overwrites its "e" field with range. An entity with no
     * tracker entry gives null here, and the write then throws NullPointerException.
     */
    @Override
    @SneakyThrows
    public void setTrackerRangeBlocks(org.bukkit.entity.Entity entity, int range) {
        EntityTrackerEntry entry = (EntityTrackerEntry) entityTracker.get(((CraftEntity) entity).getHandle());
        trackerRangeField.set(entry, range);
    }

    @Override
    @SneakyThrows
    public void replaceMetadataInPacket(Object metadataPacket, org.bukkit.entity.Entity clientEntity) {
        // Overwrites the packet's "b" field with the client entity's DataWatcher c() result;
        // metadataPacket must be a PacketPlayOutEntityMetadata or the set throws
        // IllegalArgumentException.
        packetMetadataField.set(metadataPacket, ((CraftEntity) clientEntity).getHandle().getDataWatcher().c());
    }

    /**
     * Opens an anvil window at the player's block position without any anvil block there. canUse
     * only accepts a human whose name matches the session name. The window id comes from
     * nextContainerCounter and is sent in the open packet, then stored on the container before the
     * slot listener is added, so updates from the listener carry the matching id.
     */
    @Override
    public void openFakeAnvil(Session session, Location playerLocation) {
        EntityPlayer handle = ((CraftPlayer) session.getPlayer()).getHandle();
        int id = handle.nextContainerCounter();
        BlockPosition position = new BlockPosition(playerLocation.getBlockX(), playerLocation.getBlockY(), playerLocation.getBlockZ());
        WorldServer world =  ((CraftWorld) session.getPlayer().getWorld()).getHandle();
        handle.activeContainer = new ContainerAnvil(((CraftInventoryPlayer) session.getPlayer().getInventory()).getInventory(), world, position, handle) {
            @Override
            public boolean canUse(EntityHuman entityHuman) {
                return entityHuman.getName().equals(session.getName());
            }
        };
        handle.playerConnection.sendPacket(new PacketPlayOutOpenWindow(id, "minecraft:anvil", new ChatMessage("Наковальня")));
        handle.activeContainer.windowId = id;
        handle.activeContainer.addSlotListener(handle);
    }

    @Override
    public String getNamespaceKey(ItemStack itemStack) {
        // An item missing from the registry returns the literal string "null" instead of null.
        MinecraftKey key = Item.REGISTRY.getByValue(CraftItemStack.asNMSCopy(itemStack).getItem());
        return key != null ? key.toString() : "null";
    }

    @Override
    public EntityType getEntityTypeById(int entityTypeId) {
        // Bukkit's EntityType.fromId returns null for an unknown id.
        return EntityType.fromId(entityTypeId);
    }

    /**
     * Void gives null. MaterialData uses the first parameter as the Material and a second Byte
     * parameter as data, else 0. ItemStack uses the first parameter as the Material. Without
     * parameters GOLD_BLOCK is used, and any other type throws. Example: (MaterialData.class,
     * STONE) gives MaterialData(STONE, 0). A second parameter that is not a Byte fails the cast
     * with ClassCastException.
     */
    @Override
    public Object getParticleOptions(Class<?> dataType, Object... dataParameters) {
        if (dataType.equals(Void.class)) {
            return null;
        }
        boolean emptyOptions = ArrayUtils.isEmpty(dataParameters);
        if (dataType.equals(MaterialData.class)) {
            return new MaterialData(emptyOptions ? Material.GOLD_BLOCK : (Material) dataParameters[0],
                    ArrayUtils.getLength(dataParameters) > 1 ? (byte) dataParameters[1] : 0);
        }
        if (dataType.equals(ItemStack.class)) {
            return new ItemStack(emptyOptions ? Material.GOLD_BLOCK : (Material) dataParameters[0]);
        }
        throw new IllegalArgumentException(String.format("Unsupported data type %s", dataType));
    }

    /**
     * Read by reflection while the instance is built: the RegistryID in EntityTypes.b's "a" field,
     * and that registry's "d" array below.
     */
    private final RegistryID<Class> entityTypes = (RegistryID<Class>) MyObject.wrap(EntityTypes.b).getField("a").getObject();
    private final Object[] entityTypesClasses = (Object[]) MyObject.wrap(entityTypes).getField("d").getObject();

    /**
     * Reads the class registered for the id, lets entityTypes.a register entityClass under the
     * same id, then writes the earlier class back into the "d" array at that id.
     */
    @Override
    public void registerEntity(final Class entityClass, org.bukkit.entity.EntityType type) {
        final Class vanillaEntityClass = entityTypes.fromId(type.getTypeId());
        entityTypes.a(entityClass, type.getTypeId());
        // Keep the vanilla class in the id lookup table
        entityTypesClasses[type.getTypeId()] = vanillaEntityClass;
    }
}

/*
 * Turns Bukkit objects (players, entities, blocks, chunks and enums) into 1.12 server packets and
 * delivers them to player connections. Many methods build a packet on the calling thread and pass
 * it to a sendPacketAsync overload, which looks up each player's PlayerConnection inside a task
 * given to SENDER_EXECUTOR. sendPacketSync, sendSpawnEntitySync and sendDamageBlock send on the
 * calling thread instead. Single-player overloads often wrap the player in a singleton list and
 * delegate to the collection form. Bukkit enums map to server enums by ordinal through arrays
 * filled once per instance, and createPacketSpawnBy picks a non-player entity's spawn packet by
 * its runtime type.
 */
package net.drasavel.bukkit.util.nms.v1_12_R1;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;

import com.google.gson.JsonPrimitive;

import io.netty.buffer.Unpooled;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.model.StandEquipment;
import net.drasavel.bukkit.service.playerchunk.DefaultPlayerChunkService;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.bukkit.util.NMSSender;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.bukkit.util.ScoreboardUtils;
import net.drasavel.core.util.MyObject;
import net.minecraft.server.v1_12_R1.BlockPosition;
import net.minecraft.server.v1_12_R1.BossBattle;
import net.minecraft.server.v1_12_R1.ChatMessageType;
import net.minecraft.server.v1_12_R1.DataWatcher;
import net.minecraft.server.v1_12_R1.DataWatcherObject;
import net.minecraft.server.v1_12_R1.EntityAreaEffectCloud;
import net.minecraft.server.v1_12_R1.EntityArmorStand;
import net.minecraft.server.v1_12_R1.EntityBoat;
import net.minecraft.server.v1_12_R1.EntityDragonFireball;
import net.minecraft.server.v1_12_R1.EntityEgg;
import net.minecraft.server.v1_12_R1.EntityEnderCrystal;
import net.minecraft.server.v1_12_R1.EntityEnderPearl;
import net.minecraft.server.v1_12_R1.EntityEnderSignal;
import net.minecraft.server.v1_12_R1.EntityEvokerFangs;
import net.minecraft.server.v1_12_R1.EntityExperienceOrb;
import net.minecraft.server.v1_12_R1.EntityFallingBlock;
import net.minecraft.server.v1_12_R1.EntityFireball;
import net.minecraft.server.v1_12_R1.EntityFireworks;
import net.minecraft.server.v1_12_R1.EntityFishingHook;
import net.minecraft.server.v1_12_R1.EntityHuman;
import net.minecraft.server.v1_12_R1.EntityItem;
import net.minecraft.server.v1_12_R1.EntityItemFrame;
import net.minecraft.server.v1_12_R1.EntityLeash;
import net.minecraft.server.v1_12_R1.EntityLiving;
import net.minecraft.server.v1_12_R1.EntityLlamaSpit;
import net.minecraft.server.v1_12_R1.EntityMinecartAbstract;
import net.minecraft.server.v1_12_R1.EntityPainting;
import net.minecraft.server.v1_12_R1.EntityPlayer;
import net.minecraft.server.v1_12_R1.EntityPotion;
import net.minecraft.server.v1_12_R1.EntityShulkerBullet;
import net.minecraft.server.v1_12_R1.EntitySmallFireball;
import net.minecraft.server.v1_12_R1.EntitySnowball;
import net.minecraft.server.v1_12_R1.EntitySpectralArrow;
import net.minecraft.server.v1_12_R1.EntityTNTPrimed;
import net.minecraft.server.v1_12_R1.EntityThrownExpBottle;
import net.minecraft.server.v1_12_R1.EntityTippedArrow;
import net.minecraft.server.v1_12_R1.EntityWitherSkull;
import net.minecraft.server.v1_12_R1.EnumItemSlot;
import net.minecraft.server.v1_12_R1.EnumParticle;
import net.minecraft.server.v1_12_R1.IChatBaseComponent;
import net.minecraft.server.v1_12_R1.ItemStack;
import net.minecraft.server.v1_12_R1.MathHelper;
import net.minecraft.server.v1_12_R1.MobEffect;
import net.minecraft.server.v1_12_R1.MobEffects;
import net.minecraft.server.v1_12_R1.Packet;
import net.minecraft.server.v1_12_R1.PacketDataSerializer;
import net.minecraft.server.v1_12_R1.PacketPlayOutAnimation;
import net.minecraft.server.v1_12_R1.PacketPlayOutBed;
import net.minecraft.server.v1_12_R1.PacketPlayOutBlockBreakAnimation;
import net.minecraft.server.v1_12_R1.PacketPlayOutBlockChange;
import net.minecraft.server.v1_12_R1.PacketPlayOutBoss;
import net.minecraft.server.v1_12_R1.PacketPlayOutChat;
import net.minecraft.server.v1_12_R1.PacketPlayOutCustomPayload;
import net.minecraft.server.v1_12_R1.PacketPlayOutEntity;
import net.minecraft.server.v1_12_R1.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_12_R1.PacketPlayOutEntityEquipment;
import net.minecraft.server.v1_12_R1.PacketPlayOutEntityHeadRotation;
import net.minecraft.server.v1_12_R1.PacketPlayOutEntityMetadata;
import net.minecraft.server.v1_12_R1.PacketPlayOutEntityTeleport;
import net.minecraft.server.v1_12_R1.PacketPlayOutEntityVelocity;
import net.minecraft.server.v1_12_R1.PacketPlayOutMapChunk;
import net.minecraft.server.v1_12_R1.PacketPlayOutMount;
import net.minecraft.server.v1_12_R1.PacketPlayOutNamedEntitySpawn;
import net.minecraft.server.v1_12_R1.PacketPlayOutNamedSoundEffect;
import net.minecraft.server.v1_12_R1.PacketPlayOutPlayerInfo;
import net.minecraft.server.v1_12_R1.PacketPlayOutScoreboardTeam;
import net.minecraft.server.v1_12_R1.PacketPlayOutSpawnEntity;
import net.minecraft.server.v1_12_R1.PacketPlayOutSpawnEntityExperienceOrb;
import net.minecraft.server.v1_12_R1.PacketPlayOutSpawnEntityLiving;
import net.minecraft.server.v1_12_R1.PacketPlayOutSpawnEntityPainting;
import net.minecraft.server.v1_12_R1.PacketPlayOutTabComplete;
import net.minecraft.server.v1_12_R1.PacketPlayOutWorldEvent;
import net.minecraft.server.v1_12_R1.PacketPlayOutWorldParticles;
import net.minecraft.server.v1_12_R1.PlayerConnection;
import net.minecraft.server.v1_12_R1.PotionUtil;
import net.minecraft.server.v1_12_R1.ScoreboardTeam;
import net.minecraft.server.v1_12_R1.SoundCategory;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_12_R1.CraftChunk;
import org.bukkit.craftbukkit.v1_12_R1.CraftSound;
import org.bukkit.craftbukkit.v1_12_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_12_R1.inventory.CraftItemStack;
import org.bukkit.craftbukkit.v1_12_R1.util.CraftMagicNumbers;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.PlayerInventory;

/**
 * Holds no per-player state: every instance field is set during construction and not reassigned by
 * any method here, so one instance can serve all callers.
 */
public class v1_12_R1_NMSSender implements NMSSender {

    private static final Logger log = Logger.getLogger(v1_12_R1_NMSSender.class.getName());

    /**
     * Both are filled once in the static initializer at the end of the class, by looking up the
     * EntityLiving fields "g" and "h" by name.
     */
    private static final DataWatcherObject<Integer> particleOffset;
    private static final DataWatcherObject<Boolean> emitParticles;

    /**
     * One random id per sender instance. sendAddBossBar and sendUpdateBossBar both build their
     * BossBattle with it, so an update reaches the bar that an earlier add from the same instance
     * created on the client. A second instance would use a different id and could not update that
     * bar.
     */
    private final UUID bossFirstUUID = UUID.randomUUID();
    /**
     * A Bukkit BarColor or BarStyle is turned into a server value by ordinal; for example, the
     * Bukkit constant at ordinal 2 picks colors[2]. This holds only while both enums declare their
     * constants in the same order.
     */
    private final BossBattle.BarColor[] colors = BossBattle.BarColor.values();
    private final BossBattle.BarStyle[] styles = BossBattle.BarStyle.values();

    private Field entityId, entityMotX, entityMotY, entityMotZ;

    /**
     * The same ordinal mapping is used for Particle in sendParticle and for the item slot in
     * sendEquipmentEntity with a StandEquipment. sendEquipmentEntity without a type walks slots in
     * declaration order.
     */
    private EnumParticle[] particles;
    private EnumItemSlot[] slots;

    /**
     * Looks up fields "a" to "d" of PacketPlayOutEntityVelocity by name and opens them with
     * setAccessible, then caches the enum value arrays. Any failure, checked or not, leaves
     * through sneakyThrow, so the constructor fails and no partly built sender exists.
     */
    public v1_12_R1_NMSSender() {
        try {
            entityId = PacketPlayOutEntityVelocity.class.getDeclaredField("a");
            entityMotX = PacketPlayOutEntityVelocity.class.getDeclaredField("b");
            entityMotY = PacketPlayOutEntityVelocity.class.getDeclaredField("c");
            entityMotZ = PacketPlayOutEntityVelocity.class.getDeclaredField("d");
            entityId.setAccessible(true);
            entityMotX.setAccessible(true);
            entityMotY.setAccessible(true);
            entityMotZ.setAccessible(true);
            particles = EnumParticle.values();
            slots = EnumItemSlot.values();
        } catch (Throwable e) {
            // sendThrow throws before the throw keyword is reached at run time; that keyword only
            // tells the compiler that the catch block cannot complete normally.
            throw sneakyThrow(e);
        }
    }

    /**
     * The connection is looked up inside the task rather than at call time. A player that is not a
     * CraftPlayer therefore fails with ClassCastException inside the task, not in the caller.
     */
    public void sendPacketAsync(Player player, Object packet) {
        SENDER_EXECUTOR.execute(() -> {
            PlayerConnection connection = ((CraftPlayer) player).getHandle().playerConnection;
            connection.sendPacket((Packet<?>) packet);
        });
    }

    public void sendPacketAsync(Collection<? extends Player> players, Object packet) {
        // An empty collection queues no task. The collection is captured and iterated only when
        // the task runs, so changes the caller makes to it afterwards can affect who receives the
        // packet.
        if (players.size() > 0)
            SENDER_EXECUTOR.execute(() -> {
                for (Player player : players) {
                    PlayerConnection connection = ((CraftPlayer) player).getHandle().playerConnection;
                    connection.sendPacket((Packet<?>) packet);
                }
            });
    }

    /**
     * Sends every packet to one player in array order before moving on to the next player, and
     * queues nothing when either array or collection is empty. An Object[] argument, such as a
     * Stream.toArray() result, binds here because Object[] is more specific than Object.
     */
    public void sendPacketAsync(Collection<? extends Player> players, Object... packets) {
        if (packets.length > 0 && players.size() > 0)
            SENDER_EXECUTOR.execute(() -> {
                for (Player player : players) {
                    PlayerConnection connection = ((CraftPlayer) player).getHandle().playerConnection;
                    for (Object packet : packets) {
                        connection.sendPacket((Packet<?>) packet);
                    }
                }
            });
    }

    @Override
    public void sendPacketSync(Player player, Object packet) {
        // No executor is involved: the packet is handed to the connection on the calling thread
        // before this method returns.
        PlayerConnection connection = ((CraftPlayer) player).getHandle().playerConnection;
        connection.sendPacket((Packet<?>) packet);
    }

    /**
     * Writes the packet object straight to each player's Netty channel and skips
     * PlayerConnection.sendPacket. A Netty write does not flush, so the data stays buffered until
     * flush is called for the same players or something else flushes that channel.
     */
    public void broadcastNotFlush(Collection<Player> players, Object packet) {
        if (players.size() > 0)
            SENDER_EXECUTOR.execute(() -> {
                for (Player player : players) {
                    PlayerConnection connection = ((CraftPlayer) player).getHandle().playerConnection;
                    connection.networkManager.channel.write(packet);
                }
            });
    }

    @Override
    public void flush(Collection<Player> players) {
        if (players.size() > 0)
            SENDER_EXECUTOR.execute(() -> {
                for (Player player : players) {
                    PlayerConnection connection = ((CraftPlayer) player).getHandle().playerConnection;
                    // Flushes whatever earlier writes, such as those from broadcastNotFlush, left
                    // buffered on each channel. Both methods queue their work on SENDER_EXECUTOR,
                    // so the flush follows the writes only if that executor runs tasks in the
                    // order it received them.
                    connection.networkManager.channel.flush();
                }
            });
    }

    @Override
    public void sendDamageBlock(Player p, Block block, int damage) {
        EntityPlayer entity = ((CraftPlayer) p).getHandle();
        // Derives an animation id from the coordinates. For example, block (2, 64, 5) gives
        // 2*1048576 + 64*1024 + 5 = 2162693, so repeated calls for the same block reuse the same
        // id.
        int id = block.getX() * 1024 * 1024 + block.getY() * 1024 + block.getZ();
        PacketPlayOutBlockBreakAnimation packet =
                new PacketPlayOutBlockBreakAnimation(id, new BlockPosition(block.getX(), block.getY(), block.getZ()), damage);
        // Sent on the calling thread, not through SENDER_EXECUTOR, and only to p.
        entity.playerConnection.sendPacket(packet);
    }

    @Override
    public void sendAddBossBar(Collection<Player> players, String text, org.bukkit.boss.BarColor barColor, org.bukkit.boss.BarStyle barStyle, float value) {
        // The text passes through toTextJson before it is parsed, so quotes and backslashes in it
        // cannot break the JSON. Colour and style come from the ordinal lookup arrays.
        BossBattle bossBattle = new BossBattle(bossFirstUUID,
                IChatBaseComponent.ChatSerializer.b(toTextJson(text)), colors[barColor.ordinal()], styles[barStyle.ordinal()]) {};
        bossBattle.a(value);
        // Only the ADD action is sent here; sendUpdateBossBar changes a bar that this packet
        // created on the client.
        PacketPlayOutBoss packet = new PacketPlayOutBoss(PacketPlayOutBoss.Action.ADD, bossBattle);
        this.sendPacketAsync(players, packet);
    }

    @Override
    public void sendUpdateBossBar(Collection<Player> players, String text, org.bukkit.boss.BarColor barColor, org.bukkit.boss.BarStyle barStyle, float value) {
        BossBattle bossBattle = new BossBattle(bossFirstUUID,
                IChatBaseComponent.ChatSerializer.b(toTextJson(text)), colors[barColor.ordinal()], styles[barStyle.ordinal()]) {};
        bossBattle.a(value);
        // The three packets are built from one BossBattle and go through the varargs overload, so
        // each player receives name, progress and style updates in that order, one after another.
        this.sendPacketAsync(players, new PacketPlayOutBoss(PacketPlayOutBoss.Action.UPDATE_NAME, bossBattle),
                new PacketPlayOutBoss(PacketPlayOutBoss.Action.UPDATE_PCT, bossBattle),
                new PacketPlayOutBoss(PacketPlayOutBoss.Action.UPDATE_STYLE, bossBattle));
    }

    // Builds a chat component JSON with the text properly escaped
    private static String toTextJson(String text) {
        // A null text becomes the literal word null through String.valueOf. For example, Hi "x"
        // yields {"text": "Hi \"x\""}.
        return "{\"text\": " + new JsonPrimitive(String.valueOf(text)) + "}";
    }

    private void invokeG(final EntityLiving handle) {
        Collection<MobEffect> effects = handle.getEffects();
        DataWatcher dataWatcher = handle.getDataWatcher();
        if (effects.isEmpty()) {
            dataWatcher.set(emitParticles, false);
            dataWatcher.set(particleOffset, 0);
            handle.setInvisible(false);
        } else {
            dataWatcher.set(emitParticles, EntityLiving.a(effects));
            dataWatcher.set(particleOffset, PotionUtil.a(effects));
            handle.setInvisible(handle.hasEffect(MobEffects.INVISIBILITY));
        }
    }

    @Override
    public void sendChunk(Chunk chunk) {
        // Builds the map chunk packet from the chunk's server handle, then queues it for the
        // world's online players for whom BukkitUtils.isLoadChunk returns false. The list is
        // collected on the calling thread, so players who join later are left out. unload(true)
        // and load() run right after the send is queued, not after it is delivered.
        PacketPlayOutMapChunk packet = new PacketPlayOutMapChunk(((CraftChunk) chunk).getHandle(), 65535);
        sendPacketAsync(
                chunk.getWorld().getPlayers().stream()
                        .filter(player -> player.isOnline() && !BukkitUtils.isLoadChunk(player, chunk))
                        .collect(Collectors.toList()), packet);
        chunk.unload(true);
        chunk.load();
    }

    @Override
    public void sendTeleportEntityNotFlush(Collection<Player> players, Entity entity) {
        // Goes through broadcastNotFlush, so the teleport stays buffered until flush is called for
        // these players.
        broadcastNotFlush(players, new PacketPlayOutEntityTeleport(((CraftEntity) entity).getHandle()));
    }

    @Override
    public void sendMount(Player player, Entity entity, int... passengerIds) {
        PacketPlayOutMount mountPacket = new PacketPlayOutMount(((CraftEntity) entity).getHandle());
        // With null or empty passengerIds, field "b" stays as the constructor left it. Otherwise
        // field "b" is overwritten with the given ids, for example {5, 9}.
        if (!(passengerIds == null || passengerIds.length == 0)) {
            MyObject.wrap(mountPacket).setField("b", passengerIds);
        }
        sendPacketAsync(player, mountPacket);
    }

    @Override
    public void sendMount(Collection<Player> view, Entity entity, int... passengerIds) {
        PacketPlayOutMount mountPacket = new PacketPlayOutMount(((CraftEntity) entity).getHandle());
        // Unlike the single-player overload, this one overwrites field "b" even when passengerIds
        // is null or empty.
        MyObject.wrap(mountPacket).setField("b", passengerIds);
        sendPacketAsync(view, mountPacket);
    }

    @Override
    public void sendSpawnEntitySync(Player player, Entity entity) {
        // The handle is cast to EntityLiving, so a non-living entity fails with
        // ClassCastException. The packet is sent on the calling thread.
        PacketPlayOutSpawnEntityLiving packet = new PacketPlayOutSpawnEntityLiving((EntityLiving) ((CraftEntity) entity).getHandle());
        this.sendPacketSync(player, packet);
    }

    @Override
    public void sendActionBar(Player player, String message) {
        // The message passes through toTextJson, so a null message shows as the text null.
        IChatBaseComponent component = IChatBaseComponent.ChatSerializer.a(toTextJson(message));
        PacketPlayOutChat packet = new PacketPlayOutChat(component, ChatMessageType.GAME_INFO);
        sendPacketAsync(player, packet);
    }

    @Override
    public void sendCustomPayload(Player player, String channel, byte[] message) {
        // Unpooled.wrappedBuffer wraps the array without copying it, so changing message before
        // the queued task sends the packet changes what is sent.
        sendPacketAsync(
                player,
                new PacketPlayOutCustomPayload(channel, new PacketDataSerializer(Unpooled.wrappedBuffer(message))));
    }

    @Override
    public void sendCustomPayload(Collection<Player> players, String channel, byte[] message) {
        sendPacketAsync(
                players,
                new PacketPlayOutCustomPayload(channel, new PacketDataSerializer(Unpooled.wrappedBuffer(message))));
    }

    @Override
    public void sendBlockBreakEffect(Player from, Collection<? extends Player> view, Location location) {
        // The block state is read from the world of from at this location, not from the world of
        // location.
        PacketPlayOutWorldEvent packet = new PacketPlayOutWorldEvent(2001,
                new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ()),
                getBlockCombinedId(from, location), false);
        // Keeps only viewers that can see from and are not from. The filtered set replaces the
        // parameter, so the caller's collection is unchanged, and toSet drops duplicate players.
        view = view.stream().filter(pl -> pl.canSee(from) && !pl.equals(from)).collect(Collectors.toSet());
        sendPacketAsync(view, packet);
    }

    public int getBlockCombinedId(Player player, Location location) {
        // Uses the block coordinates of location but looks the state up in the player's world;
        // getCombinedId turns that state into a single int.
        BlockPosition pos = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());
        return net.minecraft.server.v1_12_R1.Block.getCombinedId(((CraftPlayer) player).getHandle().getWorld().getType(pos));
    }

    @Override
    public void sendEntityAnimation(Collection<Player> players, Entity entity, int animationID) {
        net.minecraft.server.v1_12_R1.Entity handleEntity = ((CraftEntity) entity).getHandle();
        PacketPlayOutAnimation packet = new PacketPlayOutAnimation(handleEntity, animationID);
        sendPacketAsync(players, packet);
    }

    @Override
    public void sendPlayerUseBed(Collection<Player> players, Entity player, Location bedLocation) {
        // The entity is cast to CraftPlayer, so anything other than a player fails with
        // ClassCastException. bedLocation is passed as raw doubles rather than through
        // getBlockX/Y/Z.
        PacketPlayOutBed packet = new PacketPlayOutBed(((CraftPlayer) player).getHandle(),
                new BlockPosition(bedLocation.getX(), bedLocation.getY(), bedLocation.getZ()));
        sendPacketAsync(players, packet);
    }

    @Override
    public void sendBlockChange(Player player, Location location, Material material, byte blockData) {
        PacketPlayOutBlockChange packet = new PacketPlayOutBlockChange(
                ((CraftWorld) location.getWorld()).getHandle(),
                new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ()));
        // Whatever block the constructor put in the packet is replaced by the state built from
        // material and the legacy data byte, so the player is shown that state.
        packet.block = CraftMagicNumbers.getBlock(material).fromLegacyData(blockData);
        sendPacketAsync(player, packet);
    }

    @Override
    public void sendBlockChange(Collection<Player> players, Location location, Material material, byte blockData) {
        PacketPlayOutBlockChange packet = new PacketPlayOutBlockChange(
                ((CraftWorld) location.getWorld()).getHandle(),
                new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ()));
        packet.block = CraftMagicNumbers.getBlock(material).fromLegacyData(blockData);
        sendPacketAsync(players, packet);
    }

    @Override
    public void sendParticle(Collection<Player> players, Particle particle, boolean longDistance, double x, double y, double z, int count, double offsetX, double offsetY, double offsetZ, double speed, int... parameters) {
        // The particle's ordinal indexes the cached EnumParticle values, so both enums must list
        // particles in the same order. Coordinates, offsets and speed are narrowed from double to
        // float, count follows speed in the constructor, and parameters pass through unchanged.
        PacketPlayOutWorldParticles packet = new PacketPlayOutWorldParticles(
                particles[particle.ordinal()], longDistance,
                (float) x, (float) y, (float) z,
                (float) offsetX, (float) offsetY, (float) offsetZ,
                (float) speed, count,
                parameters);
        sendPacketAsync(players, packet);
    }

    @Override
    public void sendParticle(Player player, Particle particle, boolean longDistance, double x, double y, double z, int count, double offsetX, double offsetY, double offsetZ, double speed, int... parameters) {
        sendParticle(Collections.singletonList(player), particle, longDistance, x, y, z, count, offsetX, offsetY, offsetZ, speed, parameters);
    }

    @Override
    public void sendTeleportEntity(Collection<Player> players, Entity entity) {
        sendPacketAsync(players, new PacketPlayOutEntityTeleport(((CraftEntity) entity).getHandle()));
    }

    @Override
    public void sendTeleportEntity(Player player, Entity entity) {
        sendPacketAsync(player, new PacketPlayOutEntityTeleport(((CraftEntity) entity).getHandle()));
    }

    @Override
    public void sendRelativeMove(Collection<Player> players, Entity entity, long x, long y, long z) {
        // The long deltas go into the packet unchanged and onGround is always false. The id comes
        // from the Bukkit entity, so no handle is needed.
        PacketPlayOutEntity.PacketPlayOutRelEntityMove packet = new PacketPlayOutEntity.PacketPlayOutRelEntityMove(entity.getEntityId(), x, y, z, false);
        sendPacketAsync(players, packet);
    }

    @Override
    public void sendSpawnEntity(Collection<Player> players, Entity entity) {
        net.minecraft.server.v1_12_R1.Entity handle = ((CraftEntity) entity).getHandle();
        // Human entities need several packets (a player info entry, the named spawn packet and
        // equipment), while every other entity gets the single packet from createPacketSpawnBy.
        if (handle instanceof EntityHuman) {
            Player player = (Player) entity;
            EntityPlayer entityPlayer = (EntityPlayer) handle;
            // The REMOVE_PLAYER packet is built now on the calling thread but is sent only by the
            // delayed tasks scheduled below.
            PacketPlayOutPlayerInfo removeInfo = new PacketPlayOutPlayerInfo(
                    PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, new EntityPlayer[]{entityPlayer});
            // Inside the task, each viewer receives the ADD_PLAYER info, then the named spawn
            // packet, then six equipment packets (main hand, off hand, head, chest, legs and
            // feet). This puts the info entry before the spawn packet for the same entity.
            SENDER_EXECUTOR.execute(() -> {
                PacketPlayOutPlayerInfo addInfo = new PacketPlayOutPlayerInfo(
                        PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, new EntityPlayer[]{entityPlayer});
                PacketPlayOutNamedEntitySpawn addNamed = new PacketPlayOutNamedEntitySpawn(entityPlayer);
                // Hand items are read from the server handle directly, while armour is read
                // through the Bukkit inventory and converted with asNMSCopy. All of these reads
                // happen when the task runs, not when sendSpawnEntity is called.
                PacketPlayOutEntityEquipment mainhand = new PacketPlayOutEntityEquipment(player.getEntityId(), EnumItemSlot.MAINHAND, entityPlayer.getItemInMainHand());
                PacketPlayOutEntityEquipment offhand = new PacketPlayOutEntityEquipment(player.getEntityId(), EnumItemSlot.OFFHAND, entityPlayer.getItemInOffHand());
                PlayerInventory inventory = player.getInventory();
                PacketPlayOutEntityEquipment helmet = new PacketPlayOutEntityEquipment(player.getEntityId(), EnumItemSlot.HEAD, CraftItemStack.asNMSCopy(inventory.getHelmet()));
                PacketPlayOutEntityEquipment chestplate = new PacketPlayOutEntityEquipment(player.getEntityId(), EnumItemSlot.CHEST, CraftItemStack.asNMSCopy(inventory.getChestplate()));
                PacketPlayOutEntityEquipment leggings = new PacketPlayOutEntityEquipment(player.getEntityId(), EnumItemSlot.LEGS, CraftItemStack.asNMSCopy(inventory.getLeggings()));
                PacketPlayOutEntityEquipment boots = new PacketPlayOutEntityEquipment(player.getEntityId(), EnumItemSlot.FEET, CraftItemStack.asNMSCopy(inventory.getBoots()));
                players.stream()
                        .map(online -> ((CraftPlayer) online).getHandle().playerConnection)
                        .forEach(connection -> {
                            connection.sendPacket(addInfo);
                            connection.sendPacket(addNamed);
                            connection.sendPacket(mainhand);
                            connection.sendPacket(offhand);
                            connection.sendPacket(helmet);
                            connection.sendPacket(chestplate);
                            connection.sendPacket(leggings);
                            connection.sendPacket(boots);
                        });
                // After the packets, ScoreboardUtils.updateTeam runs for the same viewers with
                // this player's team name, three empty strings and the player's name as the only
                // entry.
                ScoreboardUtils.updateTeam(players,
                        ScoreboardUtils.getTeamName((Player) entity), "", "", "",
                        Collections.singletonList(entity.getName()));
            });
            // This loop runs on the calling thread right after the task is queued, so the removal
            // timing does not depend on when that task runs. For each viewer, the removal is
            // handed to runOnWatchingChunk and then to Scheduler.later with a 5 second delay. It
            // is skipped if that viewer's session is no longer active by then.
            for (Player online : players) {
                Session session = Session.getSession(online);
                DefaultPlayerChunkService.getInstance().runOnWatchingChunk(session, () -> {
                    Scheduler.later(() -> {
                        if (session.isActive()) {
                            ((CraftPlayer) online).getHandle().playerConnection.sendPacket(removeInfo);
                        }
                    }, 5L, TimeUnit.SECONDS);
                });
            }
        } else {
            // An entity type that createPacketSpawnBy does not handle makes it throw
            // IllegalArgumentException here, on the calling thread.
            Packet<?> packet = (Packet<?>) createPacketSpawnBy(entity);
            sendPacketAsync(players, packet);
        }
    }

    /**
     * The instanceof checks run top to bottom and the first match wins, so a new branch for a
     * subclass has to go above any branch for one of its supertypes. EntityLiving is checked
     * first.
     */
    public Object createPacketSpawnBy(Entity bukkitEntity) {
        net.minecraft.server.v1_12_R1.Entity entity = ((CraftEntity) bukkitEntity).getHandle();
        if (entity instanceof EntityLiving)
            return new PacketPlayOutSpawnEntityLiving((EntityLiving) entity);
        else if (entity instanceof EntityPainting)
            return new PacketPlayOutSpawnEntityPainting((EntityPainting) entity);
        else if (entity instanceof EntityItem)
            return new PacketPlayOutSpawnEntity(entity, 2, 1); //typeId: 2: ItemStack
        else if (entity instanceof EntityMinecartAbstract) {
            EntityMinecartAbstract minecart = (EntityMinecartAbstract) entity;
            return new PacketPlayOutSpawnEntity(entity, 10, minecart.v().a()); //typeById: 10: Minecart, data: minecart type
        } else if (entity instanceof EntityBoat)
            return new PacketPlayOutSpawnEntity(entity, 1); //typeById: 1: Boat
        else if (entity instanceof EntityExperienceOrb)
            return new PacketPlayOutSpawnEntityExperienceOrb((EntityExperienceOrb) entity);
        else if (entity instanceof EntityFishingHook) {
            // The data value is the owner's entity id, or the hook's own id when it has no owner;
            // for example, owner id 42 gives 42.
            EntityHuman owner = ((EntityFishingHook) entity).l();
            return new PacketPlayOutSpawnEntity(entity, 90, owner == null ? entity.getId() : owner.getId());
        } else if (entity instanceof EntitySpectralArrow) {
            net.minecraft.server.v1_12_R1.Entity shooter = ((EntitySpectralArrow) entity).shooter;
            // The data value is one more than the shooter's id, or one more than the arrow's own
            // id when there is no shooter. For example, shooter 42 gives 43, and no shooter with
            // arrow id 7 gives 8.
            return new PacketPlayOutSpawnEntity(entity, 91, 1 + (shooter == null ? entity.getId() : shooter.getId()));
        } else if (entity instanceof EntityTippedArrow) {
            net.minecraft.server.v1_12_R1.Entity shooter = ((EntityTippedArrow) entity).shooter;
            return new PacketPlayOutSpawnEntity(entity, 60, 1 + (shooter == null ? entity.getId() : shooter.getId()));
        }
        else if (entity instanceof EntitySnowball)
            return new PacketPlayOutSpawnEntity(entity, 61); //typeById: 61: Snowball
        else if (entity instanceof EntityLlamaSpit)
            return new PacketPlayOutSpawnEntity(entity, 68);
        else if (entity instanceof EntityPotion)
            return new PacketPlayOutSpawnEntity(entity, 73);
        else if (entity instanceof EntityThrownExpBottle)
            return new PacketPlayOutSpawnEntity(entity, 75);
        else if (entity instanceof EntityEnderPearl)
            return new PacketPlayOutSpawnEntity(entity, 65);
        else if (entity instanceof EntityEnderSignal)
            return new PacketPlayOutSpawnEntity(entity, 72);
        else if (entity instanceof EntityFireworks)
            return new PacketPlayOutSpawnEntity(entity, 76);
        else if (entity instanceof EntityFireball) {
            EntityFireball fireball = (EntityFireball) entity;
            PacketPlayOutSpawnEntity spawnPacket = null;
            // 63 stays for a fireball that matches none of the three subclass checks below;
            // otherwise only the first matching check sets the type.
            byte objectType = 63;
            if (entity instanceof EntitySmallFireball)
                objectType = 64;
            else if (entity instanceof EntityDragonFireball)
                objectType = 93;
            else if (entity instanceof EntityWitherSkull)
                objectType = 66;
            // The data value is 0 when there is no shooter, otherwise the shooter's entity id.
            if (fireball.shooter != null)
                spawnPacket = new PacketPlayOutSpawnEntity(entity, objectType, ((EntityFireball) entity).shooter.getId());
            else
                spawnPacket = new PacketPlayOutSpawnEntity(entity, objectType, 0);
            // Each direction component is scaled by 8000 and truncated toward zero by the int cast
            // before it is passed to a, b and c. For example, dirX 0.25 gives 2000 and dirX
            // -0.00005 gives 0.
            spawnPacket.a((int) (fireball.dirX * 8000.0));
            spawnPacket.b((int) (fireball.dirY * 8000.0));
            spawnPacket.c((int) (fireball.dirZ * 8000.0));
            return spawnPacket;
        } else if (entity instanceof EntityShulkerBullet) {
            PacketPlayOutSpawnEntity shulkerPacket = new PacketPlayOutSpawnEntity(entity, 67, 0);
            // Same scaling, but taken from the bullet's current motion, with data value 0; for
            // example, motY -0.1 gives -800.
            shulkerPacket.a((int) (entity.motX * 8000.0));
            shulkerPacket.b((int) (entity.motY * 8000.0));
            shulkerPacket.c((int) (entity.motZ * 8000.0));
            return shulkerPacket;
        } else if (entity instanceof EntityEgg)
            return new PacketPlayOutSpawnEntity(entity, 62);
        else if (entity instanceof EntityEvokerFangs)
            return new PacketPlayOutSpawnEntity(entity, 79);
        else if (entity instanceof EntityTNTPrimed)
            return new PacketPlayOutSpawnEntity(entity, 50);
        else if (entity instanceof EntityEnderCrystal)
            return new PacketPlayOutSpawnEntity(entity, 51);
        else if (entity instanceof EntityFallingBlock) {
            EntityFallingBlock fallingBlock = (EntityFallingBlock) entity;
            // requireNonNull turns a null block into a NullPointerException here, before
            // getCombinedId is called.
            return new PacketPlayOutSpawnEntity(entity, 70, net.minecraft.server.v1_12_R1.Block.getCombinedId(Objects.requireNonNull(fallingBlock.getBlock())));
        } else if (entity instanceof EntityArmorStand)
            return new PacketPlayOutSpawnEntity(entity, 78);
        else if (entity instanceof EntityItemFrame) {
            EntityItemFrame itemFrame = (EntityItemFrame) entity;
            // Item frames also carry their facing's 2D rotation value as data, plus their block
            // position. A null direction fails with NullPointerException.
            return new PacketPlayOutSpawnEntity(entity, 71, Objects.requireNonNull(itemFrame.direction).get2DRotationValue(), itemFrame.getBlockPosition());
        } else if (entity instanceof EntityLeash) {
            EntityLeash leash = (EntityLeash) entity;
            // Leash knots carry data 0 plus their block position.
            return new PacketPlayOutSpawnEntity(entity, 77, 0, leash.getBlockPosition());
        } else if (entity instanceof EntityAreaEffectCloud)
            return new PacketPlayOutSpawnEntity(entity, 3);
        // Any handle class not matched above ends here, and the message names that class.
        throw new IllegalArgumentException("Don't know how to load " + entity.getClass() + "!");
    }

    @Override
    public void sendSpawnEntity(Player player, Entity entity) {
        // Delegates to the collection form, so a human entity still gets the info, spawn,
        // equipment and delayed removal sequence.
        sendSpawnEntity(Collections.singletonList(player), entity);
    }

    @Override
    public void sendDestroyEntity(Collection<Player> players, Entity entity) {
        PacketPlayOutEntityDestroy packet = new PacketPlayOutEntityDestroy(new int[]{entity.getEntityId()});
        sendPacketAsync(players, packet);
    }

    @Override
    public void sendDestroyEntity(Player player, Entity entity) {
        sendDestroyEntity(Collections.singletonList(player), entity);
    }

    @Override
    public void sendDestroyEntity(Collection<Player> players, int... entityIds) {
        // entityIds is passed as given; an empty array still produces and queues a packet.
        PacketPlayOutEntityDestroy packet = new PacketPlayOutEntityDestroy(entityIds);
        sendPacketAsync(players, packet);
    }

    @Override
    public void sendWorldEvent(Collection<Player> players, int eventId, int x, int y, int z, int data, boolean seeAbove) {
        PacketPlayOutWorldEvent packet = new PacketPlayOutWorldEvent(eventId, new BlockPosition(x, y, z), data, seeAbove);
        sendPacketAsync(players, packet);
    }

    @Override
    public void sendWorldEvent(Player player, int eventId, int x, int y, int z, int data, boolean seeAbove) {
        PacketPlayOutWorldEvent packet = new PacketPlayOutWorldEvent(eventId, new BlockPosition(x, y, z), data, seeAbove);
        sendPacketAsync(player, packet);
    }

    @Override
    public void sendDestroyEntity(Collection<Player> players, List<Integer> ids) {
        // Each Integer is unboxed on the calling thread, so a null element throws
        // NullPointerException here. An empty list still sends a packet with no ids.
        PacketPlayOutEntityDestroy packet = new PacketPlayOutEntityDestroy(ids.stream().mapToInt(i -> i).toArray());
        sendPacketAsync(players, packet);
    }

    @Override
    public void sendDestroyEntity(Player player, List<Integer> ids) {
        sendDestroyEntity(Collections.singletonList(player), ids);
    }

    @Override
    public void sendMetadataEntity(Collection<Player> players, Entity entity) {
        // The id comes from the Bukkit entity and the DataWatcher from its server handle; the
        // packet is built on the calling thread.
        PacketPlayOutEntityMetadata packet = new PacketPlayOutEntityMetadata(entity.getEntityId(), ((CraftEntity) entity).getHandle().getDataWatcher(), true);
        sendPacketAsync(players, packet);
    }

    @Override
    public void sendMetadataEntity(Player player, Entity entity) {
        sendMetadataEntity(Collections.singletonList(player), entity);
    }

    @Override
    public void sendEquipmentEntity(Collection<Player> players, LivingEntity entity, StandEquipment type) {
        int id = entity.getEntityId();
        EntityLiving entityLiving = ((CraftLivingEntity) entity).getHandle();
        // The ordinal of type.getItemSlot() indexes the EnumItemSlot values, so that enum must
        // declare its slots in the same order. The item is read from the entity's server handle.
        EnumItemSlot itemSlot = slots[type.getItemSlot().ordinal()];
        ItemStack itemStack = entityLiving.getEquipment(itemSlot);
        Packet<?> packet = new PacketPlayOutEntityEquipment(id, itemSlot, itemStack);
        sendPacketAsync(players, packet);
    }

    @Override
    public void sendEquipmentEntity(Collection<Player> players, LivingEntity entity) {
        int id = entity.getEntityId();
        EntityLiving entityLiving = ((CraftLivingEntity) entity).getHandle();
        // Builds one equipment packet per EnumItemSlot value, in declaration order. Stream.toArray
        // returns Object[], which the varargs sendPacketAsync treats as the packet array, so each
        // viewer gets all slots one after another.
        sendPacketAsync(players, Arrays.stream(slots).map(itemSlot -> {
            ItemStack itemStack = entityLiving.getEquipment(itemSlot);
            return new PacketPlayOutEntityEquipment(id, itemSlot, itemStack);
        }).toArray());
    }

    @Override
    public void sendEquipmentEntity(Player player, LivingEntity entity) {
        sendEquipmentEntity(Collections.singletonList(player), entity);
    }

    @Override
    public void sendLookEntity(Collection<Player> players, Entity entity) {
        net.minecraft.server.v1_12_R1.Entity handle = ((CraftEntity) entity).getHandle();
        // Degrees are scaled to 256 steps per full turn before MathHelper.d and the byte cast; for
        // example, yaw 90 gives 90*256/360 = 64.0. Any int above 127 wraps to a negative byte.
        int yaw = MathHelper.d(handle.yaw * 256.0F / 360.0F);
        int pitch = MathHelper.d(handle.pitch * 256.0F / 360.0F);
        sendPacketAsync(players, new PacketPlayOutEntity.PacketPlayOutEntityLook(handle.getId(), (byte) yaw, (byte) pitch, handle.onGround));
    }

    @Override
    public void sendLookEntity(Player player, Entity entity) {
        sendLookEntity(Collections.singletonList(player), entity);
    }

    @Override
    public void sendHeadRotationEntity(Player player, Entity entity) {
        sendHeadRotationEntity(Collections.singletonList(player), entity);
    }

    @Override
    public void sendHeadRotationEntity(Collection<Player> players, Entity entity) {
        net.minecraft.server.v1_12_R1.Entity handle = ((CraftEntity) entity).getHandle();
        // Here the scaled yaw is truncated toward zero by the int cast and then narrowed to a
        // byte, without MathHelper.d. For example, yaw 270 gives 192, stored as -64, and yaw 1
        // gives 0.711, stored as 0.
        PacketPlayOutEntityHeadRotation packet = new PacketPlayOutEntityHeadRotation(handle, (byte) (int) (handle.yaw * 256.0F / 360.0F));
        this.sendPacketAsync(players, packet);
    }

    @Override
    public void sendSound(Collection<Player> view, Sound sound, double x, double y, double z, float volume, float pitch) {
        // The Bukkit Sound is mapped through CraftSound to the server sound effect. The category
        // is always MASTER, and position, volume and pitch go in unchanged.
        PacketPlayOutNamedSoundEffect packet =
                new PacketPlayOutNamedSoundEffect(
                        CraftSound.getSoundEffect(CraftSound.getSound(sound)),
                        SoundCategory.MASTER,
                        x, y, z, volume, pitch);
        this.sendPacketAsync(view, packet);
    }

    @Override
    public void sendTabComplete(Player player, String[] args) {
        // args is passed to the packet as given and sent through SENDER_EXECUTOR.
        this.sendPacketAsync(player, new PacketPlayOutTabComplete(args));
    }

    @Override
    public void resetTeam(Collection<Player> players, String name) {
        // The ScoreboardTeam is created with a null scoreboard and only the given name, and the
        // packet is built with mode value 1 for it.
        PacketPlayOutScoreboardTeam packet = new PacketPlayOutScoreboardTeam(new ScoreboardTeam(null, name), 1);
        this.sendPacketAsync(players, packet);
    }

    @Override
    public PacketContainer getFakeEntityEquipmentPacket(int entityId, EnumWrappers.ItemSlot itemSlot, org.bukkit.inventory.ItemStack itemStack) {
        // Builds a ProtocolLib ENTITY_EQUIPMENT container through PROTOCOL_MANAGER and fills its
        // first integer, item slot and item fields. It is returned unsent, so the caller decides
        // who receives it. Nothing checks that entityId belongs to an existing entity.
        PacketContainer packetContainer = PROTOCOL_MANAGER.createPacket(PacketType.Play.Server.ENTITY_EQUIPMENT);
        packetContainer.getIntegers().write(0, entityId);
        packetContainer.getItemSlots().write(0, itemSlot);
        packetContainer.getItemModifier().write(0, itemStack);
        return packetContainer;
    }

    // Rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so nothing is checked at run time and the
        // original throwable propagates unchanged. Callers write throw sneakyThrow(e) because this
        // method never returns normally.
        throw (T) thrown;
    }

    static {
        // Runs once when the class initializes. If either lookup throws, class initialization
        // fails and no instance of this sender can be created.
        MyObject clazz = MyObject.wrap(EntityLiving.class);
        particleOffset = (DataWatcherObject<Integer>) clazz.getField("g").getObject();
        emitParticles = (DataWatcherObject<Boolean>) clazz.getField("h").getObject();
    }
}

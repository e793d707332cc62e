/*
 * Declares the per-version operations that send packets to chosen players: spawning, moving,
 * updating and destroying entities, changing and damaging blocks, boss bars, particles, sounds,
 * chat, tab completion and custom payloads. NMS.getSender() supplies the implementation for the
 * running version. Most operations come in a single-player overload and a collection-of-players
 * overload. The interface also carries a shared ProtocolLib manager and one shared sender thread
 * for implementations to use.
 */
package net.drasavel.bukkit.util;

import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.google.common.util.concurrent.ThreadFactoryBuilder;

import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import net.drasavel.bukkit.api.VersionDependent;
import net.drasavel.bukkit.service.gamesystems.model.StandEquipment;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

@VersionDependent
public interface NMSSender {
    /**
     * As an interface field this is implicitly public static final, and it is fetched from
     * ProtocolLib once, when the interface's fields are initialized, so ProtocolLib must already
     * be loaded by then.
     */
    ProtocolManager PROTOCOL_MANAGER = ProtocolLibrary.getProtocolManager();
    /**
     * The single worker thread runs submitted tasks one at a time in submission order, keeping
     * packets handed to it in sequence; its threads are named from the pattern "Packet Sender %d".
     */
    Executor SENDER_EXECUTOR = Executors.newSingleThreadExecutor(new ThreadFactoryBuilder().setNameFormat("Packet Sender %d").build());

    /**
     * The interface sets no threading or flushing rule: whether a packet goes out at once, goes
     * through SENDER_EXECUTOR or waits for flush is left to each implementation.
     */
    void sendPacketSync(Player player, Object packet);
    void flush(Collection<Player> players);
    void sendDamageBlock(Player player, Block block, int damageLevel);
    void sendAddBossBar(Collection<Player> players, String title, BarColor barColor, BarStyle barStyle, float health);
    void sendUpdateBossBar(Collection<Player> players, String title, BarColor barColor, BarStyle barStyle, float health);
    void sendChunk(Chunk chunk);
    void sendTeleportEntityNotFlush(Collection<Player> players, Entity entity);
    /**
     * mounts is varargs, so a call with no ids compiles and passes an empty array.
     */
    void sendMount(Player player, Entity entity, int... mounts);
    void sendMount(Collection<Player> players, Entity entity, int... mounts);
    void sendSpawnEntitySync(Player player, Entity entity);

    void sendActionBar(Player player, String message);
    void sendCustomPayload(Player player, String channelLabel, byte[] data);
    public void sendCustomPayload(Collection<Player> players, String channelLabel, byte[] data);
    void sendBlockBreakEffect(Player player, Collection<? extends Player> players, Location location);
    void sendEntityAnimation(Collection<Player> players, Entity entity, int animationId);
    void sendPlayerUseBed(Collection<Player> players, Entity entity, Location pos);
    /**
     * The block data travels as a raw byte alongside the Material.
     */
    void sendBlockChange(Player player, Location location, Material blockMaterial, byte data);
    void sendBlockChange(Collection<Player> players, Location location, Material blockMaterial, byte data);
    /**
     * data is an int varargs for particles that need extra values; callers that have none simply
     * omit it.
     */
    public void sendParticle(Collection<Player> players, Particle particle, boolean longDistance, double x, double y, double z, int count, double offsetX, double offsetY, double offsetZ, double speed, int... data);
    public void sendParticle(Player player, Particle particle, boolean longDistance, double x, double y, double z, int count, double offsetX, double offsetY, double offsetZ, double speed, int... data);

    public void sendTeleportEntity(Collection<Player> players, Entity entity);
    public void sendTeleportEntity(Player player, Entity entity);
    /**
     * The offsets are long values whose unit is fixed by the implementation.
     */
    public void sendRelativeMove(Collection<Player> players, Entity entity, long x, long y, long z);
    public void sendSpawnEntity(Collection<Player> players, Entity entity);
    public void sendSpawnEntity(Player player, Entity entity);
    public void sendDestroyEntity(Collection<Player> players, Entity entity);
    public void sendDestroyEntity(Player player, Entity entity);
    /**
     * Entities to destroy can be named by Entity, by varargs ids or by a List of ids.
     */
    public void sendDestroyEntity(Collection<Player> players, int... id);

    void sendWorldEvent(Collection<Player> players, int id, int blockPosX, int blockPosY, int blockPosZ, int data, boolean relative);

    void sendWorldEvent(Player player, int id, int blockPosX, int blockPosY, int blockPosZ, int data, boolean relative);

    void sendDestroyEntity(Collection<Player> players, List<Integer> entityIds);
    void sendDestroyEntity(Player player, List<Integer> entityIds);
    public void sendMetadataEntity(Collection<Player> players, Entity entity);
    public void sendMetadataEntity(Player player, Entity entity);
    public void sendEquipmentEntity(Collection<Player> players, LivingEntity livingEntity, StandEquipment standEquipment);
    public void sendEquipmentEntity(Collection<Player> players, LivingEntity livingEntity);
    public void sendEquipmentEntity(Player player, LivingEntity livingEntity);
    public void sendLookEntity(Collection<Player> players, Entity entity);
    public void sendLookEntity(Player player, Entity entity);
    public void sendHeadRotationEntity(Player player, Entity entity);
    public void sendHeadRotationEntity(Collection<Player> players, Entity entity);
    public void sendSound(Collection<Player> players, Sound sound, double x, double y, double z, float volume, float pitch);
    public void sendTabComplete(Player player, String[] commands);
    public void resetTeam(Collection<Player> players, String teamName);

    /**
     * Takes a bare entity id rather than an Entity and returns a ProtocolLib PacketContainer for
     * the caller to use.
     */
    public PacketContainer getFakeEntityEquipmentPacket(int id, EnumWrappers.ItemSlot slot, ItemStack is);
}

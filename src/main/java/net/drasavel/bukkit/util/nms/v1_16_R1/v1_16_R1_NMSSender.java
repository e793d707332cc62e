/*
 * Builds v1_16_R1 packets from Bukkit objects and sends them to chosen players, so that only those
 * players see the change and the server world stays as it is. Most methods take the entity, world
 * or chunk handle behind a Bukkit object, build one packet, and pass it to a sendPacketAsync
 * overload, which queues the write on SENDER_EXECUTOR; sendPacketSync writes at once instead.
 * broadcastNotFlush and flush split writing from flushing on the netty channel, so callers can
 * write several packets and flush them together. Two entity data keys are read from EntityLiving
 * by reflection when the class loads. Tab completion depends on the session metadata
 * "last-tabcomplete-hook" having been stored before sendTabComplete is called.
 */
package net.drasavel.bukkit.util.nms.v1_16_R1;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.reflect.StructureModifier;
import com.comphenix.protocol.wrappers.EnumWrappers;
import com.google.gson.JsonPrimitive;
import com.mojang.brigadier.context.StringRange;
import com.mojang.brigadier.suggestion.Suggestion;
import com.mojang.brigadier.suggestion.Suggestions;
import com.mojang.datafixers.util.Pair;

import io.netty.buffer.Unpooled;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.gamesystems.model.StandEquipment;
import net.drasavel.bukkit.service.playerchunk.DefaultPlayerChunkService;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.NMSSender;
import net.drasavel.bukkit.util.ProtocolLibUtils;
import net.drasavel.bukkit.util.Scheduler;
import net.drasavel.bukkit.util.ScoreboardUtils;
import net.drasavel.core.util.MyObject;
import net.minecraft.server.v1_16_R1.BlockPosition;
import net.minecraft.server.v1_16_R1.BossBattle;
import net.minecraft.server.v1_16_R1.BossBattleCustom;
import net.minecraft.server.v1_16_R1.ChatMessageType;
import net.minecraft.server.v1_16_R1.DataWatcher;
import net.minecraft.server.v1_16_R1.DataWatcherObject;
import net.minecraft.server.v1_16_R1.EntityHuman;
import net.minecraft.server.v1_16_R1.EntityLiving;
import net.minecraft.server.v1_16_R1.EntityPlayer;
import net.minecraft.server.v1_16_R1.EnumItemSlot;
import net.minecraft.server.v1_16_R1.IChatBaseComponent;
import net.minecraft.server.v1_16_R1.MathHelper;
import net.minecraft.server.v1_16_R1.MinecraftKey;
import net.minecraft.server.v1_16_R1.MobEffect;
import net.minecraft.server.v1_16_R1.MobEffects;
import net.minecraft.server.v1_16_R1.Packet;
import net.minecraft.server.v1_16_R1.PacketDataSerializer;
import net.minecraft.server.v1_16_R1.PacketPlayOutAnimation;
import net.minecraft.server.v1_16_R1.PacketPlayOutBlockBreakAnimation;
import net.minecraft.server.v1_16_R1.PacketPlayOutBlockChange;
import net.minecraft.server.v1_16_R1.PacketPlayOutBoss;
import net.minecraft.server.v1_16_R1.PacketPlayOutChat;
import net.minecraft.server.v1_16_R1.PacketPlayOutCustomPayload;
import net.minecraft.server.v1_16_R1.PacketPlayOutEntity;
import net.minecraft.server.v1_16_R1.PacketPlayOutEntityDestroy;
import net.minecraft.server.v1_16_R1.PacketPlayOutEntityEquipment;
import net.minecraft.server.v1_16_R1.PacketPlayOutEntityHeadRotation;
import net.minecraft.server.v1_16_R1.PacketPlayOutEntityMetadata;
import net.minecraft.server.v1_16_R1.PacketPlayOutEntityTeleport;
import net.minecraft.server.v1_16_R1.PacketPlayOutMapChunk;
import net.minecraft.server.v1_16_R1.PacketPlayOutMount;
import net.minecraft.server.v1_16_R1.PacketPlayOutNamedEntitySpawn;
import net.minecraft.server.v1_16_R1.PacketPlayOutNamedSoundEffect;
import net.minecraft.server.v1_16_R1.PacketPlayOutPlayerInfo;
import net.minecraft.server.v1_16_R1.PacketPlayOutScoreboardTeam;
import net.minecraft.server.v1_16_R1.PacketPlayOutSpawnEntityLiving;
import net.minecraft.server.v1_16_R1.PacketPlayOutTabComplete;
import net.minecraft.server.v1_16_R1.PacketPlayOutWorldEvent;
import net.minecraft.server.v1_16_R1.PacketPlayOutWorldParticles;
import net.minecraft.server.v1_16_R1.PlayerConnection;
import net.minecraft.server.v1_16_R1.PotionUtil;
import net.minecraft.server.v1_16_R1.ScoreboardTeam;
import net.minecraft.server.v1_16_R1.SoundCategory;

import org.bukkit.Chunk;
import org.bukkit.DyeColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Particle;
import org.bukkit.Sound;
import org.bukkit.block.Block;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarStyle;
import org.bukkit.craftbukkit.v1_16_R1.CraftChunk;
import org.bukkit.craftbukkit.v1_16_R1.CraftParticle;
import org.bukkit.craftbukkit.v1_16_R1.CraftSound;
import org.bukkit.craftbukkit.v1_16_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_16_R1.entity.CraftEntity;
import org.bukkit.craftbukkit.v1_16_R1.entity.CraftLivingEntity;
import org.bukkit.craftbukkit.v1_16_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_16_R1.util.CraftMagicNumbers;
import org.bukkit.entity.Entity;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * Реализация {@link NMSSender} для v1_16_R1
 */
public class v1_16_R1_NMSSender implements NMSSender {

    /**
     * Used only to warn when a tab-complete reply cannot be matched to an earlier client request.
     */
    private static final Logger log = Logger.getLogger(v1_16_R1_NMSSender.class.getName());

    /**
     * Data watcher key read from EntityLiving field "f" in the static block below; invokeC writes
     * the effect value from PotionUtil.a into it.
     */
    private static final DataWatcherObject<Integer> particleOffset;
    /**
     * Data watcher key read from EntityLiving field "g"; invokeC writes the flag from
     * EntityLiving.c into it, or false when the entity has no effects.
     */
    private static final DataWatcherObject<Boolean> emitParticles;

    /**
     * All slots are cached once, so full equipment packets list every slot, including empty ones.
     */
    private static final EnumItemSlot[] enumItemSlot = EnumItemSlot.values();

    static {
        // The two keys are read from static fields, so getObject needs no instance; if a field is
        // missing, class loading fails and no method of this class can run.
        MyObject clazz = MyObject.wrap(EntityLiving.class);
        particleOffset = (DataWatcherObject<Integer>) clazz.getField("f").getObject();
        emitParticles = (DataWatcherObject<Boolean>) clazz.getField("g").getObject();
    }

    /**
     * Returns before the packet is written: the cast to CraftPlayer and the send both happen
     * later, when SENDER_EXECUTOR runs the task.
     */
    public void sendPacketAsync(final Player player, final Object packet) {
        SENDER_EXECUTOR.execute(() -> {
            final PlayerConnection connection = ((CraftPlayer) player).getHandle().playerConnection;
            connection.sendPacket((Packet) packet);
        });
    }

    /**
     * The collection is read when the task runs, not when this is called, so changes the caller
     * makes to it in between decide who gets the packet.
     */
    public void sendPacketAsync(final Collection<? extends Player> players, final Object packet) {
        // An empty audience queues no task at all.
        if (players.size() <= 0) return;
        SENDER_EXECUTOR.execute(() -> {
            for (Player player : players) {
                final PlayerConnection connection = ((CraftPlayer) player).getHandle().playerConnection;
                connection.sendPacket((Packet) packet);
            }
        });
    }

    /**
     * Each player gets every packet, in argument order, before the next player is served; nothing
     * is queued if either the player list or the packet list is empty.
     */
    public void sendPacketAsync(final Collection<? extends Player> players, final Object... packets) {
        if (packets.length <= 0 || players.size() <= 0) return;
        SENDER_EXECUTOR.execute(() -> {
            for (Player player : players) {
                final PlayerConnection connection = ((CraftPlayer) player).getHandle().playerConnection;
                for (Object packet : packets) {
                    connection.sendPacket((Packet) packet);
                }
            }
        });
    }

    /**
     * Writes on the calling thread, so the packet goes out before this method returns, unlike the
     * async overloads.
     */
    @Override
    public void sendPacketSync(Player player, Object packet) {
        final PlayerConnection connection = ((CraftPlayer) player).getHandle().playerConnection;
        connection.sendPacket((Packet) packet);
    }

    /**
     * Writes straight to the netty channel and skips PlayerConnection, so nothing reaches the
     * client until flush is called for the same players.
     */
    public void broadcastNotFlush(Collection<Player> players, Object packet) {
        if (players.size() > 0) {
            SENDER_EXECUTOR.execute(() -> {
                for (Player player : players) {
                    ((CraftPlayer) player).getHandle().playerConnection.networkManager.channel.write(packet);
                }
            });
        }
    }

    /**
     * Pairs with broadcastNotFlush: one flush per channel sends every packet written there since
     * the last flush.
     */
    @Override
    public void flush(Collection<Player> players) {
        if (players.size() > 0) {
            SENDER_EXECUTOR.execute(() -> {
                for (Player player : players) {
                    ((CraftPlayer) player).getHandle().playerConnection.networkManager.channel.flush();
                }
            });
        }
    }

    /**
     * Shows a crack stage on a block without breaking it, for one player only.
     */
    @Override
    public void sendDamageBlock(Player p, Block block, int damage) {
        final EntityPlayer entity = ((CraftPlayer) p).getHandle();
        // The animation id is made from the coordinates, so the same block always gets the same
        // id, e.g. block (2, 64, 3) gives 2*1048576 + 64*1024 + 3 = 2162691.
        final int id = block.getX() * 1024 * 1024 + block.getY() * 1024 + block.getZ();
        final PacketPlayOutBlockBreakAnimation packet =
                new PacketPlayOutBlockBreakAnimation(id, new BlockPosition(
                        block.getX(),
                        block.getY(),
                        block.getZ()),
                        damage);
        entity.playerConnection.sendPacket(packet);
    }

    @Override
    public void sendAddBossBar(Collection<Player> players, String text, BarColor bkColor, BarStyle barStyle, float percent) {
        // The text goes through JsonPrimitive so quotes and backslashes are escaped, e.g. Hi "x"
        // becomes {"text": "Hi \"x\""}; null text is shown as "null". Every bar here uses the same
        // fixed key.
        final BossBattle battle = new BossBattleCustom(new MinecraftKey("drasavel:fake-battle"), IChatBaseComponent.ChatSerializer.b("{\"text\": " + new JsonPrimitive(String.valueOf(text)) + "}"));
        // Bukkit and server colours are matched by enum name; valueOf throws
        // IllegalArgumentException if a name has no match.
        battle.color = BossBattle.BarColor.valueOf(bkColor.name());
        battle.style = getBarStyle(barStyle.name());
        // battle.a receives the progress value exactly as the caller passed it.
        battle.a(percent);

        // Only the ADD action is sent, so a bar with the same key that is already shown gets no
        // update from this method.
        sendPacketAsync(players, new PacketPlayOutBoss(PacketPlayOutBoss.Action.ADD, battle));
    }

    /**
     * Maps Bukkit style names to server ones, e.g. "SEGMENTED_10" gives NOTCHED_10; "SOLID" or any
     * unknown name falls through to PROGRESS.
     */
    private BossBattle.BarStyle getBarStyle(String barStyle) {
        switch (barStyle) {
            case "SEGMENTED_6":
                return BossBattle.BarStyle.NOTCHED_6;
            case "SEGMENTED_10":
                return BossBattle.BarStyle.NOTCHED_10;
            case "SEGMENTED_12":
                return BossBattle.BarStyle.NOTCHED_12;
            case "SEGMENTED_20":
                return BossBattle.BarStyle.NOTCHED_20;
        }
        return BossBattle.BarStyle.PROGRESS;
    }

    /**
     * Builds a fresh bar just like sendAddBossBar and sends three actions from it, so name,
     * percent and style change while the bar stays on screen.
     */
    @Override
    public void sendUpdateBossBar(Collection<Player> players, String text, BarColor bkColor, BarStyle barStyle, float percent) {
        final BossBattle battle = new BossBattleCustom(new MinecraftKey("drasavel:fake-battle"), IChatBaseComponent.ChatSerializer.b("{\"text\": " + new JsonPrimitive(String.valueOf(text)) + "}"));
        battle.color = BossBattle.BarColor.valueOf(bkColor.name());
        battle.style = getBarStyle(barStyle.name());
        battle.a(percent);

        sendPacketAsync(players,
                new PacketPlayOutBoss(PacketPlayOutBoss.Action.UPDATE_NAME, battle),
                new PacketPlayOutBoss(PacketPlayOutBoss.Action.UPDATE_PCT, battle),
                new PacketPlayOutBoss(PacketPlayOutBoss.Action.UPDATE_STYLE, battle));
    }

    /**
     * Copies the entity's current potion effect state into its data watcher and its invisible
     * flag.
     */
    private void invokeC(EntityLiving handle) {
        final Collection<MobEffect> effects = handle.getEffects();
        final DataWatcher dataWatcher = handle.getDataWatcher();

        // With no effects, both keys are reset and the entity is made visible, whatever state they
        // held before.
        if (effects.isEmpty()) {
            // clear flag
            dataWatcher.set(emitParticles, false);
            dataWatcher.set(particleOffset, 0);
            handle.setInvisible(false);

        } else {
            // The invisible flag follows only whether INVISIBILITY is among the effects.
            dataWatcher.set(emitParticles, EntityLiving.c(effects));
            dataWatcher.set(particleOffset, PotionUtil.a(effects));
            handle.setInvisible(handle.hasEffect(MobEffects.INVISIBILITY));
        }
    }

    /**
     * Resends a whole chunk to players in its world, then unloads it with saving and loads it
     * back.
     */
    @Override
    public void sendChunk(Chunk chunk) {
        // Mask 65535 has all of the low 16 bits set.
        final PacketPlayOutMapChunk chunkPacket = new PacketPlayOutMapChunk(((CraftChunk) chunk).getHandle(), 65535, true);
        // Only online players for which BukkitUtils.isLoadChunk returns false receive the packet.
        sendPacketAsync(chunk.getWorld().getPlayers().stream()
                .filter(player -> player.isOnline() && !BukkitUtils.isLoadChunk(player, chunk))
                .collect(Collectors.toList()), chunkPacket);
        // Runs right after queuing the send, so the unload and reload may happen before the packet
        // is written.
        chunk.unload(true);
        chunk.load();
    }

    /**
     * The packet is written but not flushed; a later flush call for these players sends it.
     */
    @Override
    public void sendTeleportEntityNotFlush(Collection<Player> players, Entity entity) {
        broadcastNotFlush(players, new PacketPlayOutEntityTeleport(((CraftEntity) entity).getHandle()));
    }

    /**
     * Passenger ids replace field "b" only when some are given; with null or none, the packet
     * keeps what its constructor set from the vehicle.
     */
    @Override
    public void sendMount(Player player, Entity vehicle, int... passengers) {
        final PacketPlayOutMount mountPacket = new PacketPlayOutMount(((CraftEntity) vehicle).getHandle());
        if (passengers != null && passengers.length != 0) {
            MyObject.wrap(mountPacket).setField("b", passengers);
        }
        sendPacketAsync(player, mountPacket);
    }

    /**
     * Unlike the single-player version, field "b" is always overwritten, even with null or an
     * empty array.
     */
    @Override
    public void sendMount(Collection<Player> view, Entity vehicle, int... passengers) {
        final PacketPlayOutMount mountPacket = new PacketPlayOutMount(((CraftEntity) vehicle).getHandle());
        MyObject.wrap(mountPacket).setField("b", passengers);
        sendPacketAsync(view, mountPacket);
    }

    /**
     * Sends at once on the caller's thread; the entity must be a living entity, or the
     * CraftLivingEntity cast fails.
     */
    @Override
    public void sendSpawnEntitySync(Player player, Entity entity) {
        sendPacketSync(player, new PacketPlayOutSpawnEntityLiving(((CraftLivingEntity) entity).getHandle()));
    }

    /**
     * Sends the text as a GAME_INFO chat message, with the same JSON escaping as the boss bar
     * text; the sender UUID is null.
     */
    @Override
    public void sendActionBar(Player player, String message) {
        sendPacketAsync(player, new PacketPlayOutChat(IChatBaseComponent.ChatSerializer.b("{\"text\": " + new JsonPrimitive(String.valueOf(message)) + "}"), ChatMessageType.GAME_INFO, null));
    }

    /**
     * Turns channel names into namespaced keys: "REGISTER" gives "minecraft:register", "MC|Brand"
     * gives "minecraft:brand", a name already holding ':' is kept, and "Foo" becomes "legacy:Foo".
     */
    private final Function<String, String> MODERNISE = (tag) -> {
        if (tag.equals("REGISTER")) {
            return "minecraft:register";
        } else if (tag.equals("MC|Brand")) {
            return "minecraft:brand";
        } else if (tag.indexOf(':') != -1) {
            return tag;
        } else {
            return String.format("legacy:%s", tag);
        }
    };

    @Override
    public void sendCustomPayload(Player player, String channel, byte[] data) {
        // The byte array is wrapped without copying by Unpooled.wrappedBuffer, so changes to it
        // before the async write are what gets sent.
        sendPacketAsync(player, new PacketPlayOutCustomPayload(new MinecraftKey(MODERNISE.apply(channel)), new PacketDataSerializer(Unpooled.wrappedBuffer(data))));
    }

    @Override
    public void sendCustomPayload(Collection<Player> players, String channel, byte[] data) {
        sendPacketAsync(players, new PacketPlayOutCustomPayload(new MinecraftKey(MODERNISE.apply(channel)), new PacketDataSerializer(Unpooled.wrappedBuffer(data))));
    }

    /**
     * Plays world event 2001 at the block, using the block state currently in from's world as
     * data, for viewers other than from.
     */
    @Override
    public void sendBlockBreakEffect(Player from, Collection<? extends Player> view, Location location) {
        final PacketPlayOutWorldEvent eventPacket = new PacketPlayOutWorldEvent(2001,
                new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ()),
                getBlockCombinedId(from, location), false);

        // Drops from and anyone who cannot see from; collecting into a set also removes duplicate
        // viewers.
        view = view.stream().filter(pl -> pl.canSee(from) && !pl.equals(from))
                .collect(Collectors.toSet());
        sendPacketAsync(view, eventPacket);
    }

    /**
     * Reads the block state from the player's world, not from the location's world, so both must
     * be the same world for a correct id.
     */
    public int getBlockCombinedId(Player player, Location location) {
        final BlockPosition blockPosition = new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ());
        return net.minecraft.server.v1_16_R1.Block.getCombinedId(((CraftPlayer) player).getHandle().getWorld().getType(blockPosition));
    }

    /**
     * type is passed unchanged as the animation id of PacketPlayOutAnimation.
     */
    @Override
    public void sendEntityAnimation(Collection<Player> players, Entity entity, int type) {
        final net.minecraft.server.v1_16_R1.Entity handle = ((CraftEntity) entity).getHandle();
        final PacketPlayOutAnimation animation = new PacketPlayOutAnimation(handle, type);
        sendPacketAsync(players, animation);
    }

    /**
     * The real player handle is changed through e with the bed position, and then its full
     * metadata is sent, so viewers get whatever that call left in the data watcher.
     */
    @Override
    public void sendPlayerUseBed(Collection<Player> players, Entity player, Location bedLocation) {
        final EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        entityPlayer.e(new BlockPosition(bedLocation.getBlockX(), bedLocation.getBlockY(), bedLocation.getBlockZ()));
        sendMetadataEntity(players, player);
    }

    /**
     * The packet starts from the world's real block, then its block field is replaced, so only
     * this player sees the given material and the world is not changed.
     */
    @Override
    public void sendBlockChange(Player player, Location location, Material type, byte data) {
        final PacketPlayOutBlockChange blockChange = new PacketPlayOutBlockChange(((CraftWorld) location.getWorld()).getHandle(), new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ()));
        blockChange.block = CraftMagicNumbers.getBlock(type, data);
        sendPacketAsync(player, blockChange);
    }

    /**
     * Same fake block change as the single-player version, built once and sent to every player in
     * the collection.
     */
    @Override
    public void sendBlockChange(Collection<Player> players, Location location, Material type, byte data) {
        final PacketPlayOutBlockChange blockChange = new PacketPlayOutBlockChange(((CraftWorld) location.getWorld()).getHandle(), new BlockPosition(location.getBlockX(), location.getBlockY(), location.getBlockZ()));
        blockChange.block = CraftMagicNumbers.getBlock(type, data);
        sendPacketAsync(players, blockChange);
    }

    /**
     * extra is read in two ways: with exactly two values, extra[1] selects a material and extra[0]
     * is the item damage; for REDSTONE and FALLING_DUST, extra[0] is a wool colour.
     */
    @Override
    public void sendParticle(Collection<Player> players, Particle particle, boolean longDistance, final double x, final double y, final double z, final int count, final double offsetX, final double offsetY, final double offsetZ, final double speed, int... extra) {
        Object data = null;
        if (extra != null && extra.length == 2) {
            final Material type = MaterialUtils.getMaterial(extra[1]);
            data = new ItemStack(type, 1, (short) extra[0]);
        }
        // For these two particles the ItemStack set above, if any, is replaced.
        if (particle == Particle.FALLING_DUST || particle == Particle.REDSTONE) {
            // A missing colour becomes 0 through the new int[1], which getByWoolData maps to
            // WHITE.
            if (extra == null || extra.length <= 0) {
                extra = new int[1];
            }
            final DyeColor dyeColor = DyeColor.getByWoolData((byte) extra[0]);
            if (particle == Particle.REDSTONE) {
                // e.g. colour 0 gives white dust of size 1.0; FALLING_DUST instead uses the block
                // data of "WHITE_WOOL".
                data = new Particle.DustOptions(dyeColor.getColor(), 1.0F);
            } else {
                data = MaterialUtils.getMaterial(dyeColor.name() + "_WOOL").createBlockData();
            }
        }
        // Offsets and speed are narrowed to float, and count is passed last to the packet
        // constructor.
        sendPacketAsync(players, new PacketPlayOutWorldParticles(CraftParticle.toNMS(particle, data), longDistance, x, y, z, (float) offsetX, (float) offsetY, (float) offsetZ, (float) speed, count));
    }

    /**
     * Wraps the player in a one-element list and uses the collection version.
     */
    @Override
    public void sendParticle(final Player player, final Particle particle, boolean longDistance, final double x, final double y, final double z, final int count, final double offsetX, final double offsetY, final double offsetZ, final double speed, int... extra) {
        sendParticle(Collections.singletonList(player), particle, longDistance, x, y, z, count, offsetX, offsetY, offsetZ, speed, extra);
    }

    @Override
    public void sendTeleportEntity(Collection<Player> players, Entity entity) {
        sendPacketAsync(players, new PacketPlayOutEntityTeleport(((CraftEntity) entity).getHandle()));
    }

    @Override
    public void sendTeleportEntity(Player player, Entity entity) {
        sendPacketAsync(player, new PacketPlayOutEntityTeleport(((CraftEntity) entity).getHandle()));
    }

    /**
     * Deltas are cast to short, so the caller must pass values already in packet units; only the
     * low 16 bits are kept. onGround is always sent as false.
     */
    @Override
    public void sendRelativeMove(Collection<Player> players, Entity entity, long x, long y, long z) {
        final PacketPlayOutEntity.PacketPlayOutRelEntityMove packet =
                new PacketPlayOutEntity.PacketPlayOutRelEntityMove(entity.getEntityId(), (short) x, (short) y, (short) z, false);
        sendPacketAsync(players, packet);
    }

    /**
     * Players need a tab-list entry before the client can show them, so human targets get
     * ADD_PLAYER, spawn, equipment for every slot and full metadata, in that order; other entities
     * get their spawn packet and metadata.
     */
    @Override
    public void sendSpawnEntity(final Collection<Player> players, final Entity target) {
        final net.minecraft.server.v1_16_R1.Entity handle = ((CraftEntity) target).getHandle();
        if (handle instanceof EntityHuman) {
            // The check is for EntityHuman but the cast is to EntityPlayer, so a human handle that
            // is not an EntityPlayer throws ClassCastException here.
            final EntityPlayer handlePlayer = (EntityPlayer) handle;
            PacketPlayOutPlayerInfo removePlayer =
                    new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.REMOVE_PLAYER, handlePlayer);
            PacketPlayOutPlayerInfo addPlayer =
                    new PacketPlayOutPlayerInfo(PacketPlayOutPlayerInfo.EnumPlayerInfoAction.ADD_PLAYER, handlePlayer);
            PacketPlayOutNamedEntitySpawn spawnPacket = new PacketPlayOutNamedEntitySpawn(handlePlayer);
            PacketPlayOutEntityEquipment equipmentPacket = new PacketPlayOutEntityEquipment(
                    handlePlayer.getId(),
                    Arrays.stream(enumItemSlot)
                            .map(slot -> new Pair<>(slot, handlePlayer.getEquipment(slot)))
                            .collect(Collectors.toList())
            );
            // All four packets go to each viewer in this order in one queued task.
            sendPacketAsync(players,
                    addPlayer,
                    spawnPacket,
                    equipmentPacket,
                    new PacketPlayOutEntityMetadata(target.getEntityId(), handle.getDataWatcher(), true));

            // Скрываем ник игрока из таба через 5 секунд
            ScoreboardUtils.updateTeam(players, ScoreboardUtils.getTeamName((Player) target), "", "", "", Collections.singletonList(target.getName()));
            // Each viewer's removal waits until DefaultPlayerChunkService runs the callback for
            // that session's watched chunk, then waits 5 more seconds; it is skipped if the
            // session is no longer active.
            players.forEach(obj -> {
                final Session session = Session.getSession(obj);
                DefaultPlayerChunkService.getInstance().runOnWatchingChunk(session, () -> {
                    Scheduler.later(() -> {
                        if (session.isActive()) {
                            ((CraftPlayer) obj).getHandle().playerConnection.sendPacket(removePlayer);
                        }
                    }, 5L, TimeUnit.SECONDS);
                });
            });
        } else {
            // For a dead entity createPacketSpawnBy returns null, and that null is passed on with
            // the metadata.
            sendPacketAsync(players, createPacketSpawnBy(target),
                    new PacketPlayOutEntityMetadata(target.getEntityId(), handle.getDataWatcher(), true));
        }
    }

    /**
     * Returns null for a dead entity, and otherwise the result of entity.O().
     */
    public Object createPacketSpawnBy(final Entity bukkitEntity) {
        final net.minecraft.server.v1_16_R1.Entity entity = ((CraftEntity) bukkitEntity).getHandle();
        return entity.dead ? null : entity.O();
    }

    @Override
    public void sendSpawnEntity(Player player, Entity target) {
        sendSpawnEntity(Collections.singletonList(player), target);
    }

    /**
     * Each of these builds one destroy packet holding the given id or ids.
     */
    @Override
    public void sendDestroyEntity(Collection<Player> players, Entity entity) {
        sendPacketAsync(players, new PacketPlayOutEntityDestroy(new int[]{entity.getEntityId()}));
    }

    @Override
    public void sendDestroyEntity(Player player, Entity entity) {
        sendPacketAsync(player, new PacketPlayOutEntityDestroy(new int[]{entity.getEntityId()}));
    }

    @Override
    public void sendDestroyEntity(Collection<Player> players, int... entityIds) {
        sendPacketAsync(players, new PacketPlayOutEntityDestroy(entityIds));
    }

    /**
     * Arguments go into the packet unchanged; global is passed as the packet's last flag.
     */
    @Override
    public void sendWorldEvent(Collection<Player> players, int event, int x, int y, int z, int data, boolean global) {
        final PacketPlayOutWorldEvent packet = new PacketPlayOutWorldEvent(
                event,
                new BlockPosition(x, y, z),
                data,
                global);
        sendPacketAsync(players, packet);
    }

    @Override
    public void sendWorldEvent(Player player, int event, int x, int y, int z, int data, boolean global) {
        final PacketPlayOutWorldEvent packet = new PacketPlayOutWorldEvent(
                event,
                new BlockPosition(x, y, z),
                data,
                global);
        sendPacketAsync(player, packet);
    }

    /**
     * Unboxes the list into an int array, so one packet removes every listed entity.
     */
    @Override
    public void sendDestroyEntity(Collection<Player> players, List<Integer> entityIds) {
        final PacketPlayOutEntityDestroy packet = new PacketPlayOutEntityDestroy(entityIds.stream().mapToInt(x -> x).toArray());
        sendPacketAsync(players, packet);
    }

    @Override
    public void sendDestroyEntity(Player player, List<Integer> entityIds) {
        final PacketPlayOutEntityDestroy packet = new PacketPlayOutEntityDestroy(entityIds.stream().mapToInt(x -> x).toArray());
        sendPacketAsync(player, packet);
    }

    /**
     * The true flag sends all watcher values, not only changed ones.
     */
    @Override
    public void sendMetadataEntity(Collection<Player> players, Entity entity) {
        final PacketPlayOutEntityMetadata metadata = new PacketPlayOutEntityMetadata(entity.getEntityId(),
                ((CraftEntity) entity).getHandle().getDataWatcher(), true);
        sendPacketAsync(players, metadata);
    }

    @Override
    public void sendMetadataEntity(Player player, Entity entity) {
        final PacketPlayOutEntityMetadata metadata = new PacketPlayOutEntityMetadata(entity.getEntityId(),
                ((CraftEntity) entity).getHandle().getDataWatcher(), true);
        sendPacketAsync(player, metadata);
    }

    /**
     * The slot comes from the type name in lower case, e.g. MAINHAND gives "mainhand", so
     * StandEquipment names must match EnumItemSlot names.
     */
    @Override
    public void sendEquipmentEntity(Collection<Player> players, LivingEntity entity, StandEquipment type) {
        final EntityLiving living = ((CraftLivingEntity) entity).getHandle();
        final EnumItemSlot slot = EnumItemSlot.fromName(type.name().toLowerCase());
        final net.minecraft.server.v1_16_R1.ItemStack stack = living.getEquipment(slot);

        // Sends only that one slot with its current item.
        final PacketPlayOutEntityEquipment equipment =
                new PacketPlayOutEntityEquipment(entity.getEntityId(), Collections.singletonList(new Pair<>(slot, stack)));

        sendPacketAsync(players, equipment);
    }

    /**
     * Lists every slot from enumItemSlot, so empty slots are sent as well and clear what the
     * client showed before.
     */
    @Override
    public void sendEquipmentEntity(Collection<Player> players, LivingEntity entity) {
        final EntityLiving living = ((CraftLivingEntity) entity).getHandle();
        sendPacketAsync(players, new PacketPlayOutEntityEquipment(entity.getEntityId(),
                Arrays.stream(enumItemSlot)
                        .map(slot -> new Pair<>(slot, living.getEquipment(slot)))
                        .collect(Collectors.toList())
        ));
    }

    @Override
    public void sendEquipmentEntity(Player player, LivingEntity entity) {
        sendEquipmentEntity(Collections.singletonList(player), entity);
    }

    /**
     * Angles are scaled from degrees to 256 steps per turn before MathHelper.d, e.g. yaw 90 gives
     * 64; 270 gives 192, which the byte cast stores as -64.
     */
    @Override
    public void sendLookEntity(Collection<Player> players, Entity entity) {
        final net.minecraft.server.v1_16_R1.Entity handle = ((CraftEntity) entity).getHandle();
        final int yaw = MathHelper.d(handle.yaw * 256.0F / 360.0F);
        final int pitch = MathHelper.d(handle.pitch * 256.0F / 360.0F);
        final PacketPlayOutEntity.PacketPlayOutEntityLook packet =
                new PacketPlayOutEntity.PacketPlayOutEntityLook(handle.getId(), (byte) yaw, (byte) pitch, handle.isOnGround());
        sendPacketAsync(players, packet);
    }

    @Override
    public void sendLookEntity(Player player, Entity entity) {
        sendLookEntity(Collections.singletonList(player), entity);
    }

    /**
     * The angle is cast to int and then to byte, e.g. yaw 90 becomes 64, and yaw -45 becomes -32.
     */
    @Override
    public void sendHeadRotationEntity(Collection<Player> players, Entity entity) {
        final net.minecraft.server.v1_16_R1.Entity handle = ((CraftEntity) entity).getHandle();
        final PacketPlayOutEntityHeadRotation rotationPacket =
                new PacketPlayOutEntityHeadRotation(handle, (byte) ((int) (handle.yaw * 256.0F / 360.0F)));
        sendPacketAsync(players, rotationPacket);
    }

    @Override
    public void sendHeadRotationEntity(Player player, Entity entity) {
        sendHeadRotationEntity(Collections.singletonList(player), entity);
    }

    /**
     * Every sound is played in the MASTER category at the exact coordinates given.
     */
    @Override
    public void sendSound(Collection<Player> view, Sound sound, double x, double y, double z, float volume, float pitch) {
        final PacketPlayOutNamedSoundEffect soundPacket =
                new PacketPlayOutNamedSoundEffect(
                        CraftSound.getSoundEffect(CraftSound.getSound(sound)),
                        SoundCategory.MASTER,
                        x, y, z,
                        volume,
                        pitch);
        sendPacketAsync(view, soundPacket);
    }

    /**
     * The reply needs the transaction id of the client's last request, stored in session metadata
     * "last-tabcomplete-hook" as (id, input).
     */
    @Override
    public void sendTabComplete(Player player, String[] completions) {
        final Session session = Session.getSession(player);
        final org.apache.commons.lang3.tuple.Pair<Integer, String> tabCompleteData =
                (org.apache.commons.lang3.tuple.Pair<Integer, String>) session.getMetadata("last-tabcomplete-hook");
        if (tabCompleteData != null) {
            final String input = tabCompleteData.getRight();
            final int transactionId = tabCompleteData.getLeft();
            // Suggestions replace the last word, e.g. input "/tp Ste" gives start 4 and end 7;
            // input with no space gives start 0, so the whole input is replaced.
            final int start = input.lastIndexOf(' ') + 1;
            final int end = input.length();

            final StringRange range = StringRange.between(start, end);
            sendPacketAsync(player, new PacketPlayOutTabComplete(transactionId,
                    new Suggestions(range,
                            Arrays.stream(completions)
                                    .map(arg -> new Suggestion(range, arg))
                                    .collect(Collectors.toList()))));
        } else {
            // Without a stored request the completions are only logged, and nothing is sent.
            log.warning("Невозможно отправить tab-complete игроку " + player.getName() + ", потому что игрок еще не делал запроса на tab-complete. Подсказки: " + Arrays.toString(completions));
        }
    }

    @Override
    public void resetTeam(Collection<Player> players, String teamName) {
        // The team is built with no scoreboard and is sent with mode value 1, under the given name
        // only.
        final PacketPlayOutScoreboardTeam packet = new PacketPlayOutScoreboardTeam(new ScoreboardTeam(null, teamName), 1);
        sendPacketAsync(players, packet);
    }

    @Override
    public PacketContainer getFakeEntityEquipmentPacket(int entityID, EnumWrappers.ItemSlot itemSlot, ItemStack item) {
        // Built through ProtocolLib rather than server classes, and returned to the caller without
        // being sent.
        final PacketContainer packetContainer = PROTOCOL_MANAGER.createPacket(PacketType.Play.Server.ENTITY_EQUIPMENT);
        // The entity id is the packet's first int field.
        packetContainer.getIntegers().write(0, entityID);
        // The equipment list field is read and written through the converter from
        // ProtocolLibUtils, so a list of Bukkit slot and item pairs can be written.
        StructureModifier<List<Pair<EnumWrappers.ItemSlot, ItemStack>>> listModifier = packetContainer.getModifier().withType(List.class, ProtocolLibUtils.getEquipmentConverter());
        // A single pair is written, so the packet changes only the one given slot.
        final List<Pair<EnumWrappers.ItemSlot, ItemStack>> slots = new ArrayList<>(1);
        slots.add(new Pair<>(itemSlot, item));
        listModifier.write(0, slots);
        return packetContainer;
    }
}

/*
 * Sends sign tile data to one player for the 1.16 R1 server, and sets blocks from legacy material
 * and data values. sendSigns collects the signs around an old and a new location and passes both
 * lists to CollectionUtils.removeSharedAll. It then blanks the text of the old-location signs and
 * resends the new-location signs. getSigns reads only chunks the player is registered to view.
 * Both send methods capture the player's connection on the calling thread and hand the packet loop
 * to NMSSender.SENDER_EXECUTOR, so packets go out after the method returns.
 */
package net.drasavel.bukkit.service.world.sign;

import com.destroystokyo.paper.util.misc.PooledLinkedHashSets;

import java.util.LinkedList;
import java.util.List;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.ChatComponentUtils;
import net.drasavel.bukkit.util.LocationUtils;
import net.drasavel.bukkit.util.NMSSender;
import net.drasavel.core.util.CollectionUtils;
import net.minecraft.server.v1_16_R1.BlockPosition;
import net.minecraft.server.v1_16_R1.Chunk;
import net.minecraft.server.v1_16_R1.ChunkCoordIntPair;
import net.minecraft.server.v1_16_R1.EntityPlayer;
import net.minecraft.server.v1_16_R1.NBTTagCompound;
import net.minecraft.server.v1_16_R1.PacketPlayOutTileEntityData;
import net.minecraft.server.v1_16_R1.PlayerChunk;
import net.minecraft.server.v1_16_R1.PlayerChunkMap;
import net.minecraft.server.v1_16_R1.PlayerConnection;
import net.minecraft.server.v1_16_R1.TileEntity;
import net.minecraft.server.v1_16_R1.TileEntitySign;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_16_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_16_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_16_R1.util.CraftMagicNumbers;
import org.bukkit.entity.Player;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

@Profile("v1_16_R1")
@Component
public class v1_16_R1_SignNMS implements SignNMS {

    @Override
    public void setBlockData(Block block, Material type, byte data, boolean notifyPlayers) {
        // CraftMagicNumbers converts the legacy type and data byte to modern BlockData, and
        // notifyPlayers is passed as Bukkit's applyPhysics flag.
        block.setBlockData(CraftMagicNumbers.INSTANCE.fromLegacy(type, data), notifyPlayers);
    }

    /**
     * TODO: В {@link Chunk#getTileEntities()}
     * хранятся tile entites
     *     * {@link PlayerChunkMap#playerViewDistanceBroadcastMap} - Карта с игроками, которые могут видеть
     *     *  данный чанк.
     */
    @Override public void sendSigns(Session session, Location toLoc, Location fromLoc, int distance) {
        Player player = session.getPlayer();
        // The cast is unchecked and holds because getSigns fills a List of TileEntitySign.
        List<TileEntitySign> to = (List<TileEntitySign>) getSigns(player, toLoc, distance);
        List<TileEntitySign> from = (List<TileEntitySign>) getSigns(player, fromLoc, distance);

        // Both lists go through removeSharedAll before any packet is built, so the two send calls
        // see its result.
        CollectionUtils.removeSharedAll(to, from);

        // Removals are queued before spawns on the same executor.
        sendRemoveAllSign(player, from);
        sendSpawnAllSign(player, to);
    }

    public void sendRemoveAllSign(Player player, List<?> from) {
        // The connection is read here, on the caller's thread, and the lambda only uses this
        // captured reference.
        PlayerConnection connection = ((CraftPlayer) player).getHandle().playerConnection;
        NMSSender.SENDER_EXECUTOR.execute(() -> {
            for (Object entity : from) {
                if (entity instanceof TileEntitySign) {
                    // b() yields an NBTTagCompound for the sign, and the loop below overwrites its
                    // four text keys before sending.
                    NBTTagCompound compound = ((TileEntitySign) entity).b();
                    for (int i = 0; i < 4; i++) {
                        // Keys Text1 to Text4 are written, each set to the JSON that
                        // ChatComponentUtils gives for an empty string.
                        compound.setString(String.format("Text%d", i + 1),
                                ChatComponentUtils.textToJson(""));
                    }
                    // The packet carries the sign's own position, action 9 and the edited
                    // compound, so the client rewrites that sign's text.
                    connection.sendPacket(new PacketPlayOutTileEntityData(((TileEntitySign) entity).getPosition(),
                            9, compound));
                }
            }
        });
    }

    public void sendSpawnAllSign(Player player, List<?> to) {
        PlayerConnection connection = ((CraftPlayer) player).getHandle().playerConnection;
        NMSSender.SENDER_EXECUTOR.execute(() -> {
            for (Object entity : to) {
                if (entity instanceof TileEntitySign) {
                    // getUpdatePacket carries the sign's current server-side data.
                    connection.sendPacket(((TileEntitySign) entity).getUpdatePacket());
                }
            }
        });
    }

    @Override public void sendSpawnAllSign(Player player, Location loc, int distance) {
        List<TileEntitySign> to = (List<TileEntitySign>) getSigns(player, loc, distance);
        sendSpawnAllSign(player, to);
    }

    /**
     * Returns a List of TileEntitySign, which the casts in the callers rely on. distance is in
     * blocks and scanned as a square of chunks: every chunk that the block square of that reach
     * around the location touches is read; a negative distance yields an empty list.
     */
    public List<?> getSigns(Player player, Location location, int distance) {
        EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        // Chunk bounds come from an arithmetic shift, which floors: block x 37 with distance 20
        // gives chunks (17>>4)=1 through (57>>4)=3, and x -5 maps to chunk -1.
        int minChunkX = (location.getBlockX() - distance) >> 4;
        int maxChunkX = (location.getBlockX() + distance) >> 4;
        int minChunkZ = (location.getBlockZ() - distance) >> 4;
        int maxChunkZ = (location.getBlockZ() + distance) >> 4;
        List<TileEntitySign> signs = new LinkedList<>();
        for (int chunkX = minChunkX; chunkX <= maxChunkX; chunkX++) {
            for (int chunkZ = minChunkZ; chunkZ <= maxChunkZ; chunkZ++) {
                PlayerChunkMap playerChunkMap = ((CraftWorld) location.getWorld()).getHandle().chunkProvider.playerChunkMap;
                // Chunks not currently visible in the player chunk map are skipped.
                PlayerChunk playerChunk = playerChunkMap.getVisibleChunk(ChunkCoordIntPair.pair(chunkX, chunkZ));
                if (playerChunk == null) {
                    continue;
                }
                // The broadcast map holds the players in range of this chunk, and a chunk is read
                // only if this player is among them.
                PooledLinkedHashSets.PooledObjectLinkedOpenHashSet<EntityPlayer> objects = playerChunkMap.playerViewDistanceBroadcastMap.getObjectsInRange(playerChunk.location);
                if (objects == null || !objects.contains(entityPlayer)) {
                    continue;
                }
                // The chunk is read only when it is fully ready and present.
                if (!playerChunk.isFullChunkReady()) continue;
                Chunk chunk = playerChunk.getChunk();
                if (chunk == null) continue;
                for (TileEntity tileEntity : chunk.getTileEntities().values()) {
                    if (tileEntity instanceof TileEntitySign) {
                        BlockPosition pos = tileEntity.getPosition();
                        // A sign is skipped when LocationUtils.hasDistance returns true for its
                        // block position against the location's exact coordinates and the same
                        // distance.
                        if (LocationUtils.hasDistance(pos.getX(),
                                pos.getY(),
                                pos.getZ(),
                                location.getX(),
                                location.getY(),
                                location.getZ(),
                                distance)) {
                            continue;
                        }

                        signs.add((TileEntitySign) tileEntity);
                    }
                }
            }
        }

        return signs;
    }

}

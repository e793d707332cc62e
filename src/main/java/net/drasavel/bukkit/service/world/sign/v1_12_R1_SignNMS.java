/*
 * Sets block type and data, and sends sign contents to one player through the 1.12 server
 * internals. getSigns walks the player chunk map in a square of chunks around a location and
 * collects sign tile entities. sendSigns collects signs around the destination and the origin and
 * passes both lists to CollectionUtils.removeSharedAll. It then queues packets that blank the
 * origin list's text and resend the destination list's signs. Collecting runs on the calling
 * thread, while every packet is sent from NMSSender.SENDER_EXECUTOR.
 */
package net.drasavel.bukkit.service.world.sign;

import java.util.LinkedList;
import java.util.List;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.util.ChatComponentUtils;
import net.drasavel.bukkit.util.LocationUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.NMSSender;
import net.drasavel.core.util.CollectionUtils;
import net.minecraft.server.v1_12_R1.BlockPosition;
import net.minecraft.server.v1_12_R1.Chunk;
import net.minecraft.server.v1_12_R1.EntityPlayer;
import net.minecraft.server.v1_12_R1.NBTTagCompound;
import net.minecraft.server.v1_12_R1.PacketPlayOutTileEntityData;
import net.minecraft.server.v1_12_R1.PlayerChunk;
import net.minecraft.server.v1_12_R1.PlayerConnection;
import net.minecraft.server.v1_12_R1.TileEntity;
import net.minecraft.server.v1_12_R1.TileEntitySign;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_12_R1.CraftWorld;
import org.bukkit.craftbukkit.v1_12_R1.block.CraftBlock;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.Player;
import org.springframework.context.annotation.Profile;
import org.springframework.stereotype.Component;

/**
 * Spring registers this bean only when the v1_12_R1 profile is active, so it is the SignNMS
 * implementation for that server build.
 */
@Profile("v1_12_R1")
@Component
public class v1_12_R1_SignNMS implements SignNMS {

    /**
     * The material is turned into a numeric type id by MaterialUtils, and the block must be a
     * CraftBlock or the cast throws ClassCastException.
     */
    @Override
    public void setBlockData(Block block, Material material, byte data, boolean applyPhysics) {
        ((CraftBlock) block).setTypeIdAndData(MaterialUtils.getTypeId(material), data, applyPhysics);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void sendSigns(Session session, Location toLocation, Location fromLocation, int distance) {
        Player player = session.getPlayer();

        // Each call to getSigns builds a new LinkedList holding only TileEntitySign objects, so
        // the unchecked cast holds and the two lists can be changed independently.
        List<TileEntitySign> to = (List<TileEntitySign>) getSigns(player, toLocation, distance);
        List<TileEntitySign> from = (List<TileEntitySign>) getSigns(player, fromLocation, distance);
        // These same list objects are sent below, so whatever removeSharedAll changes in them
        // decides which signs get blanked and which get resent.
        CollectionUtils.removeSharedAll(to, from);

        sendRemoveAllSign(player, from);
        sendSpawnAllSign(player, to);
    }

    public void sendRemoveAllSign(Player player, List<?> signs) {
        // The connection is looked up on the calling thread, but the list is iterated on the
        // executor thread, so callers should not change the list after passing it.
        PlayerConnection sender = ((CraftPlayer) player).getHandle().playerConnection;
        NMSSender.SENDER_EXECUTOR.execute(() -> {
            for (Object signObj : signs) {
                // The parameter is List<?>, so entries of any other type are skipped without
                // error.
                if (!(signObj instanceof TileEntitySign)) {
                    continue;
                }
                // Blank out all four lines on the client side
                NBTTagCompound compound = ((TileEntitySign) signObj).d();
                for (int i = 0; i < 4; i++) {
                    compound.setString("Text" + (i + 1), ChatComponentUtils.textToJson(""));
                }
                sender.sendPacket(
                        new PacketPlayOutTileEntityData(((TileEntitySign) signObj).getPosition(), 9, compound));
            }
        });
    }

    public void sendSpawnAllSign(Player player, List<?> signs) {
        PlayerConnection sender = ((CraftPlayer) player).getHandle().playerConnection;
        NMSSender.SENDER_EXECUTOR.execute(() -> {
            for (Object signObj : signs) {
                if (!(signObj instanceof TileEntitySign)) {
                    continue;
                }
                // The update packet carries the sign's current server-side state, which restores
                // text that sendRemoveAllSign blanked on the client.
                sender.sendPacket(((TileEntitySign) signObj).getUpdatePacket());
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public void sendSpawnAllSign(Player player, Location location, int distance) {
        List<TileEntitySign> to = (List<TileEntitySign>) getSigns(player, location, distance);
        sendSpawnAllSign(player, to);
    }

    public List<?> getSigns(Player player, Location location, int distance) {
        final EntityPlayer entityPlayer = ((CraftPlayer) player).getHandle();
        // Shifting right by 4 floors negative coordinates too, so block -1 lies in chunk -1, not
        // 0.
        final int centerX = location.getBlockX() >> 4;
        final int centerZ = location.getBlockZ() >> 4;
        // Block distance becomes a chunk radius by rounding up, so 40 gives 3 and a 7 by 7 chunk
        // square. Only a distance of 0 scans just the center chunk.
        final int diameter = (distance + 15) >> 4;

        List<TileEntitySign> signs = new LinkedList<>();

        for (int chunkX = centerX - diameter; chunkX <= centerX + diameter; ++chunkX) {
            for (int chunkZ = centerZ - diameter; chunkZ <= centerZ + diameter; ++chunkZ) {
                // The lookup returns null for chunks missing from the world's player chunk map,
                // and those chunks are skipped.
                final PlayerChunk playerChunk = ((CraftWorld) location.getWorld()).getHandle().getPlayerChunkMap()
                        .getChunk(chunkX, chunkZ);

                if (playerChunk != null) {
                    // Only chunks for which both d(entityPlayer) and e() return true have their
                    // tile entities scanned.
                    if (playerChunk.d(entityPlayer)) {
                        if (playerChunk.e()) {
                            final Chunk chunk = playerChunk.chunk;

                            for (TileEntity tileEntity : chunk.getTileEntities().values()) {
                                if (tileEntity instanceof TileEntitySign) {
                                    BlockPosition position = tileEntity.getPosition();
                                    // A sign is kept when hasDistance returns false; it compares
                                    // the sign's integer block corner with the location's exact
                                    // double coordinates.
                                    if (!LocationUtils.hasDistance(position.getX(), position.getY(), position.getZ(),
                                            location.getX(), location.getY(), location.getZ(), distance)) {
                                        signs.add((TileEntitySign) tileEntity);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return signs;
    }
}

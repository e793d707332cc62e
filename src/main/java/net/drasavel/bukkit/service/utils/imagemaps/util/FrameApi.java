/*
 * Shows map images to single players with hand-built packets: a spawn packet places an entity, a
 * metadata packet gives it a map item, and a map packet carries the pixels. Both the item and the
 * pixel packet use mapId(entityId), and updateImage reuses that derivation to repaint. getInstance
 * creates the single instance on first call.
 */
package net.drasavel.bukkit.service.utils.imagemaps.util;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.WrappedDataWatcher;
import com.comphenix.protocol.wrappers.WrappedWatchableObject;

import java.util.Collections;
import java.util.UUID;

import lombok.SneakyThrows;

import net.drasavel.bukkit.service.utils.imagemaps.maps.ImageData;
import net.drasavel.bukkit.util.EntityUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.NMS;
import net.drasavel.bukkit.util.PlayerUtils;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class FrameApi {
    
    private static FrameApi instance;
    private final int size = 128;
    private final ProtocolManager manager;

    private FrameApi(){
        this.manager = ProtocolLibrary.getProtocolManager();
    }

    /**
     * Each spawn packet gets a fresh random UUID; callers then fill in the entity id, angles and
     * position.
     */
    public PacketContainer createSpawnPacket() {
        PacketContainer packetSpawn  = this.manager.createPacket(PacketType.Play.Server.SPAWN_ENTITY);

        packetSpawn.getSpecificModifier(UUID.class).write(0, UUID.randomUUID());
        //Entity Type
        packetSpawn.getIntegers().write(6, 71);

        return packetSpawn;
    }


    /**
     * Writes 128 into integer fields 3 and 4; callers must still set the map number at integer 0
     * and the pixels at byte array 0.
     */
    public PacketContainer createMapPacket() {
        PacketContainer packetMap = this.manager.createPacket(PacketType.Play.Server.MAP);

        packetMap.getIntegers()
                .write(3, this.size)
                .write(4, this.size);

        packetMap.getBytes().write(0, (byte) 0);
        packetMap.getBooleans().write(0, false);


        return packetMap;
    }

    public static FrameApi getInstance() {
        return instance == null ? instance = new FrameApi() : instance;
    }

    /**
     * Draws a new entity id and returns it, so the caller can later pass it to updateImage.
     */
    public int sendImage(Player player, Location loc, ImageData image) {
        return sendImage(player, EntityUtils.nextEntityId(), loc, image);
    }
    
    public void sendImage(Player player, int id, ImageData image) {
        sendImage(player, id, image.getBytes());
    }

    /**
     * Writes id as given, without mapId, so the caller passes a map number rather than an entity
     * id.
     */
    public void sendImage(Player player, int id, byte[] data) {
        PacketContainer packetMap = createMapPacket();

        packetMap.getIntegers().write(0, id);
        packetMap.getByteArrays().write(0, data);

        PlayerUtils.sendPacket(player,packetMap);
    }

    /**
     * The full sendImage uses this static manager; the other senders go through PlayerUtils.
     */
    private static final ProtocolManager protocolManager = ProtocolLibrary.getProtocolManager();
    
    @SneakyThrows
    public int sendImage(Player player, int entityId, Location loc, ImageData image) {
        try {
            PacketContainer packetSpawn = createSpawnPacket();
            // Angles are scaled from degrees to 256 steps per turn: a yaw of 90 becomes 64.
            packetSpawn.getIntegers()
                    .write(0, entityId)
                    .write(4, floor(loc.getPitch() * 256.0F / 360.0F))
                    .write(5, floor(loc.getYaw() * 256.0F / 360.0F));

            packetSpawn.getDoubles()
                    .write(0, loc.getX())
                    .write(1, loc.getY())
                    .write(2, loc.getZ());

            //creating metadata packet

            PacketContainer packetMetadata = this.manager.createPacket(PacketType.Play.Server.ENTITY_METADATA);
            packetMetadata.getIntegers().write(0, entityId);

            // The map item damage value and the map packet id are both derived from entityId,
            // so the two must stay equal.
            packetMetadata.getWatchableCollectionModifier().write(0, Collections.singletonList(
                    new WrappedWatchableObject(
                            new WrappedDataWatcher.WrappedDataWatcherObject(
                                    6,
                                    WrappedDataWatcher.Registry.getItemStackSerializer(false)
                            ),
                            NMS.getManager().asNMSCopy(
                                    new ItemStack(
                                            MaterialUtils.getMaterial("MAP"),
                                            1,
                                            (short) mapId(entityId)
                                    )
                            )
                    )
            ));
            

            PacketContainer packetMap = this.createMapPacket();

            packetMap.getIntegers().write(0, mapId(entityId));
            packetMap.getByteArrays().write(0, image.getBytes());

            protocolManager.sendServerPacket(player, packetSpawn);
            protocolManager.sendServerPacket(player, packetMap);
            protocolManager.sendServerPacket(player, packetMetadata);

            return entityId;
        } finally {
        }
    }

    /**
     * Resends only pixel data, to the map number derived from entityId, so an entity spawned by
     * sendImage shows the new image without respawning.
     */
    public void updateImage(Player p, int entityId, ImageData image) {
        PacketContainer packetMap = this.createMapPacket();

        packetMap.getIntegers().write(0, mapId(entityId));
        packetMap.getByteArrays().write(0, image.getBytes());

        PlayerUtils.sendPacket(p, packetMap);

    }

    /**
     * Rounds toward negative infinity, unlike a plain cast: 2.7 gives 2, but -1.5 truncates to -1
     * and is then lowered to -2.
     */
    public int floor(float value) {
        int truncated = (int) value;
        return value < truncated ? truncated - 1 : truncated;
    }

    /**
     * Keeps the low 15 bits so the result fits a positive short: 40000 gives 7232, so entity ids
     * 32768 apart share one map number.
     */
    public static int mapId(int entityId) {
        return entityId & Short.MAX_VALUE;
    }


}

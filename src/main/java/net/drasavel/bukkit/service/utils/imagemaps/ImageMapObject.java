/*
 * Represents one placed image as a grid of client-side item frames, each holding one map tile. The
 * constructor builds the spawn, map data and metadata packets for every tile once, and spawn
 * replays them to each player. Removal sends a destroy for the same entity IDs. The object stores
 * itself under image-objects.<name> in the service config so ImageMapService can rebuild it on
 * enable.
 */
package net.drasavel.bukkit.service.utils.imagemaps;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.wrappers.WrappedDataWatcher;
import com.comphenix.protocol.wrappers.WrappedWatchableObject;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.cliententity.ClientEntity;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.utils.imagemaps.maps.ImageMap;
import net.drasavel.bukkit.service.utils.imagemaps.util.FrameApi;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.NMS;
import net.drasavel.bukkit.util.NMSSender;

import org.bukkit.Location;
import org.bukkit.block.BlockFace;
import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ImageMapObject implements ClientEntity {
    /**
     * Read at construction, so ImageMapService.onEnable must already have run and set the instance
     * before any object is created.
     */
    private final ImageMapService imageMapService = ImageMapService.getInstance();
    private static final ProtocolManager manager = ProtocolLibrary.getProtocolManager();

    private final ImageMap imageMap;
    private final Location location;
    private final BlockFace blockFace;

    /**
     * One entity ID per tile, used in tile order; remove uses the same list so that it destroys
     * exactly these frames.
     */
    private final List<Integer> ids;
    private final String name;
    /**
     * Holds three packets per tile in the order spawn, map data, metadata, which is also the order
     * spawn sends them.
     */
    private final List<PacketContainer> cachePackets;

    public ImageMapObject(ImageMap imageMap, Location location, BlockFace blockFace, String name) {
        this.imageMap = imageMap;
        // generateIds must return at least as many IDs as there are tiles, or the iterator's next
        // throws during construction.
        this.ids = this.imageMap.generateIds();
        // Stored block-aligned, while the frame center below is computed from the unaligned
        // argument.
        this.location = location.getBlock().getLocation();
        this.blockFace = blockFace;
        this.name = name;
        this.cachePackets = new ArrayList<>(this.imageMap.getImageCollection().size() * 3);

        Iterator<Integer> idIterator = this.ids.iterator();

        // The center is the given location moved one block along the face's offsets; a Location
        // built this way has yaw and pitch 0.
        Location center = new Location(location.getWorld(), location.getX() + blockFace.getModX(), location.getY() + blockFace.getModY(), location.getZ() + blockFace.getModZ());
        this.imageMap.getImageCollection().forEach((relLoc, imageData) -> {
            Location offset = center.clone();
            // Tile X runs along the wall and tile Y runs downward from the center; each face picks
            // the axes, the signs and a yaw. For EAST, tile (2, 1) lands at center plus (0, -1,
            // -2) with yaw 270. Any other face leaves the tile at the center with yaw 0.
            switch (blockFace) {
                case NORTH -> {
                    offset.add(-relLoc.getX(), -relLoc.getY(), 0);
                    offset.setYaw(180);
                }
                case SOUTH -> {
                    offset.add(relLoc.getX(), -relLoc.getY(), 0);
                    offset.setYaw(0);
                }
                case EAST -> {
                    offset.add(0, -relLoc.getY(), -relLoc.getX());
                    offset.setYaw(270);
                }
                case WEST -> {
                    offset.add(0, -relLoc.getY(), relLoc.getX());
                    offset.setYaw(90);
                }
            }

            PacketContainer packetSpawn = FrameApi.getInstance().createSpawnPacket();
            Integer entityId = idIterator.next();
            // Angles are scaled from degrees to 256 steps before being passed to floor, so yaw 270
            // becomes 192.0.
            packetSpawn.getIntegers()
                    .write(0, entityId)
                    .write(4, FrameApi.getInstance().floor(offset.getPitch() * 256.0F / 360.0F))
                    .write(5, FrameApi.getInstance().floor(offset.getYaw() * 256.0F / 360.0F));
            packetSpawn.getDoubles()
                    .write(0, offset.getX())
                    .write(1, offset.getY())
                    .write(2, offset.getZ());

            PacketContainer packetMetadata = manager.createPacket(PacketType.Play.Server.ENTITY_METADATA);
            packetMetadata.getIntegers().write(0, entityId);
            // The map item's data value and the map packet below both use the entity ID cut to
            // 15 bits, so each frame shows its own tile's bytes.
            packetMetadata.getWatchableCollectionModifier().write(0, Collections.singletonList(new WrappedWatchableObject(new WrappedDataWatcher.WrappedDataWatcherObject(6, WrappedDataWatcher.Registry.getItemStackSerializer(false)), NMS.getManager().asNMSCopy(new ItemStack(MaterialUtils.getMaterial("MAP"), 1, (short) FrameApi.mapId(entityId))))));

            // Sends the tile's raw bytes to the client under the same map ID that the metadata's
            // map item refers to.
            PacketContainer packetMap = FrameApi.getInstance().createMapPacket();
            packetMap.getIntegers().write(0, FrameApi.mapId(entityId));
            packetMap.getByteArrays().write(0, imageData.getBytes());

            cachePackets.add(packetSpawn);
            cachePackets.add(packetMap);
            cachePackets.add(packetMetadata);
        });
    }

    @Override
    public void spawn(Session session) {
        // Sending runs on the shared sender executor; a packet that fails is printed and the loop
        // goes on with the next one.
        NMSSender.SENDER_EXECUTOR.execute(() -> {
            Player player = session.getPlayer();
            for (PacketContainer cachePacket : cachePackets) {
                try {
                    manager.sendServerPacket(player, cachePacket);
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void remove(Session session) {
        // Destroys all of this object's frames in one call using the stored IDs.
        NMSSender.SENDER_EXECUTOR.execute(() -> NMS.getSender().sendDestroyEntity(session.getPlayer(), ids));
    }

    @Override
    public Location getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    /**
     * Writes the three keys that ImageMapService.onEnable reads back: the block-aligned location,
     * the face name and the image ID, then saves.
     */
    public void saveInConfig() {
        BukkitConfig config = imageMapService.getConfig();
        String path = "image-objects." + name + ".";
        config.set(path + "location", this.location);
        config.set(path + "face", this.blockFace.name());
        config.set(path + "image", this.imageMap.getID());
        config.save();
    }

    public void removeInConfig() {
        // Setting the section to null removes all of its keys at once.
        imageMapService.getConfig().setAndSave("image-objects." + name, null);
    }

    public ImageMap getImageMap() {
        return imageMap;
    }
}

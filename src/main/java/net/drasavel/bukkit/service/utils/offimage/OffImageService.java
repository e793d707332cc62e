/*
 * Shows players a per-language picture on a map item in the off-hand slot. onInit creates one real
 * map and registers a packet listener. give sends the player's image under a random fake id, and
 * the listener rewrites that id to the real map id. The real map's own packets are cancelled so
 * they cannot paint over the image. afterConfigReload loads one PNG per language, and the join and
 * language-change events call give again.
 */
package net.drasavel.bukkit.service.utils.offimage;

import com.comphenix.protocol.PacketType;
import com.comphenix.protocol.events.PacketAdapter;
import com.comphenix.protocol.events.PacketContainer;
import com.comphenix.protocol.events.PacketEvent;
import com.comphenix.protocol.reflect.StructureModifier;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.annotation.PostConstruct;
import javax.imageio.ImageIO;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.player.session.PlayerChangeLangMyEvent;
import net.drasavel.bukkit.service.utils.imagemaps.maps.ImageData;
import net.drasavel.bukkit.service.utils.imagemaps.util.FrameApi;
import net.drasavel.bukkit.util.BukkitUtils;
import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.bukkit.util.WorldUtils;
import net.drasavel.core.api.Lang;
import net.drasavel.core.util.MyObject;

import org.apache.commons.io.FileUtils;
import org.bukkit.Bukkit;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.ItemStack;
import org.springframework.stereotype.Service;

@Service
public class OffImageService extends BukkitConfigurableService implements Listener {

    /**
     * Random fake id from 0 to Integer.MAX_VALUE - 1 under which images are sent, so the listener
     * can tell them apart from the real map's packets.
     */
    private final int magic = new Random().nextInt(Integer.MAX_VALUE);
    private int id;
    /**
     * Replaced as a whole on reload rather than edited; volatile makes the new map visible to the
     * packet listener and the event handlers.
     */
    private volatile Map<Lang, ImageData> imageDatas = new HashMap<>();

    @Override
    public String getConfigName() {

        return "off_image";
    }

    @PostConstruct
    public void onInit() {

        // The id comes from a getId call looked up by name and is read as a Number, so it works
        // whether that method returns an int or a short.
        id = MyObject.wrap(Bukkit.createMap(WorldUtils.getDefaultWorld())).invokeMethod("getId").getObject(Number.class).intValue();

        BukkitUtils.registerPacketAdapter(new PacketAdapter(LibsPlugin.getInstance(), PacketType.Play.Server.MAP) {

            @Override
            public void onPacketSending(PacketEvent event) {

                Session session = Session.getSession(event.getPlayer());
                // Players without a session, or whose language has no image, get their map packets
                // unchanged.
                if (session != null) {

                    ImageData imageData = imageDatas.get(session.getLang());
                    if (imageData != null) {

                        PacketContainer packet = event.getPacket();
                        StructureModifier<Integer> integers = packet.getIntegers();

                        // Suppress the real map's own packets; image packets sent under the magic id are redirected to the real map id
                        Integer read = integers.read(0);
                        if (read == id) {
                            event.setCancelled(true);
                        } else if (read == magic) {
                            integers.write(0, id);
                        }
                    }
                }
            }
        });

        // Loading here fills imageDatas before the first player joins.
        afterConfigReload();
    }

    @Override
    public void afterConfigReload() {

        // Loaded into a fresh map, so a reload that disables the feature or removes a file stops serving the
        // old image.
        Map<Lang, ImageData> loaded = new HashMap<>();

        // With the defaults the feature is off and image files are named from "image".
        boolean enabled = getConfig().getOrSet("enabled", false);
        String activeImage = getConfig().getOrSet("active-image", "image");

        if (enabled) {

            try {

                File dir = new File(LibsPlugin.getInstance().getDataFolder() + File.separator + "off_image");
                if (!dir.exists()) {
                    FileUtils.forceMkdir(dir);
                }

                for (Lang lang : Lang.values()) {

                    // Example: an active-image of "image" and a language named en give
                    // off_image/image_en.png in the plugin's data folder.
                    File file = new File(dir + File.separator + activeImage + "_" + lang.getName() + ".png");
                    // Languages without a file get no entry, so give skips their players and their
                    // map packets pass through untouched.
                    if (file.exists()) {
                        loaded.put(lang, new ImageData(ImageIO.read(file), 0, 0));
                    }
                }
            } catch (Exception e) {
                // Images read before the failure are still published, then the error is rethrown
                // to the caller of the reload.
                imageDatas = loaded;
                throw new RuntimeException(e);
            }
        }

        imageDatas = loaded;
    }

    /**
     * MONITOR makes this run after the other join handlers, so the map item is set last.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void on(PlayerJoinEvent event) {

        Session session = Session.getSession(event.getPlayer());

        give(session);
    }

    @EventHandler
    public void on(InventoryClickEvent event) {

        ItemStack item = event.getCurrentItem();

        // Matched as the very item given (MAP type, a durability equal to the map id, no name or lore), so
        // other maps stay movable: on 1.16 every named menu map has durability 0, the id of a first map.
        if (item != null && item.isSimilar(new ItemStack(MaterialUtils.getMaterial("MAP"), 1, (short) id))) {
            event.setCancelled(true);
        }
    }

    @EventHandler(priority = EventPriority.MONITOR)
    public void on(PlayerChangeLangMyEvent event) {

        Session session = event.getSession();

        give(session);
    }

    /**
     * Does nothing when the player's language has no image. Otherwise it sends the image before
     * setting the item, and the item replaces whatever the off-hand slot held. The item's
     * durability carries the real map id, which the packet listener's rewrite targets.
     */
    public void give(Session session) {

        ImageData imageData = imageDatas.get(session.getLang());

        if (imageData != null) {

            FrameApi.getInstance().sendImage(session.getPlayer(), magic, imageData);

            session.getPlayer().getInventory().setExtraContents(
                    new ItemStack[] {
                            new ItemStack(MaterialUtils.getMaterial("MAP"), 1, (short) id)
                    }
            );
        }
    }
}

/*
 * Manages the image-map feature. On enable it reads every file in the plugin's imagemaps folder
 * into an ImageMap named after the file. It then rebuilds each placed object stored under
 * image-objects and registers it with ClientEntityService. Registered ImageMapObjects are
 * collected into a list by the ClientEntityRegisterEvent handler, and disable unregisters and
 * clears them, so a config reload is a disable followed by an enable. New images come from a URL
 * or a file, are saved as PNG into the same folder and are added to the loaded set.
 */
package net.drasavel.bukkit.service.utils.imagemaps;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.logging.Logger;

import javax.annotation.PostConstruct;
import javax.annotation.PreDestroy;
import javax.imageio.ImageIO;

import lombok.SneakyThrows;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.BukkitConfigurableService;
import net.drasavel.bukkit.api.cliententity.ClientEntityRegisterEvent;
import net.drasavel.bukkit.api.cliententity.ClientEntityService;
import net.drasavel.bukkit.service.utils.imagemaps.files.ImageMapCreateException;
import net.drasavel.bukkit.service.utils.imagemaps.maps.ImageMap;
import net.drasavel.core.api.RegexProfile;

import org.bukkit.block.BlockFace;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@RegexProfile({"creative.*", "hub.*", "skyblock.*", "survival.*"})
@Service
public class ImageMapService extends BukkitConfigurableService implements Listener {
    private static final Logger log = Logger.getLogger(ImageMapService.class.getName());
    // Assigned in onEnable; ImageMapObject reads it when constructed.
    private static ImageMapService instance;
    @Autowired
    private ClientEntityService clientEntityService;

    // Mirrors load-maps-on-enable; when false, no images are loaded, so every stored object fails
    // its image lookup and is logged.
    public boolean loadMaps = true;
    private final Set<ImageMap> imageMaps = new HashSet<>();
    private final List<ImageMapObject> imageObjects = new LinkedList<>();

    public Set<ImageMap> getLoadedMaps() {
        return imageMaps;
    }

    @Override
    public void afterConfigReload() {
        this.onDisable();
        this.onEnable();
    }

    @Override
    public String getConfigName() {
        return "imagemaps";
    }

    @PostConstruct
    public void init() {
        // Picks up ImageMapObjects already registered with ClientEntityService before enabling,
        // since later ones reach the list only through the register event.
        this.imageObjects.addAll(clientEntityService.getClientEntities(ImageMapObject.class));
        this.onEnable();
    }

    public void onEnable() {
        instance = this;
        BukkitConfig config = this.getConfig();
        config.setIfNotExist("load-maps-on-enable", true);
        // The send-delay key is removed, and the change saved, if it is present.
        if (config.contains("send-delay"))
            config.setAndSave("send-delay", null);

        loadMaps = config.getBoolean("load-maps-on-enable");

        // Cleared even when loading is off, so a reload with loading disabled leaves no images.
        this.imageMaps.clear();

        if (loadMaps) {
            log.info("Загрузка картинок...");
            File dir = new File(this.getPlatform().getPluginDirectory(), "imagemaps");
            if (!dir.exists()) {
                dir.mkdir();
            }
            for (File file : dir.listFiles()) {
                try {
                    log.info("Загрузка " + file.getName() + "...");
                    BufferedImage image = ImageIO.read(file);
                    // The file name, extension included, becomes the image ID; a file that fails
                    // to read or convert is logged and skipped.
                    imageMaps.add(new ImageMap(image, file.getName(), this));
                } catch (Exception e) {
                    log.severe(String.format("Ошибка загрузки картинок из %s", file.getAbsolutePath()));
                }
            }
        }
        log.info("Загружено " + this.imageMaps.size() + " ImageMaps");
        for (String key : config.getKeys("image-objects")) {
            try {
                String path = "image-objects." + key + ".";
                String imageId = config.getString(path + "image");
                ImageMap imageMap = this.getImageMap(imageId);
                // Thrown only to reach the catch below, which logs the key; each entry is handled
                // on its own, so one bad entry does not stop the rest.
                if (imageMap == null) throw new NullPointerException("в картинке " + key + " не найдена сама картинка " + imageId);
                // The face is upper-cased before valueOf, so a lower-case name in the file still
                // resolves.
                this.clientEntityService.registerClientEntity(new ImageMapObject(imageMap, config.getLocation(path + "location"), BlockFace.valueOf(config.getString(path + "face").toUpperCase()), key));
            } catch (Exception e) {
                log.severe(String.format("Ошибка загрузки параметра %s", "image-objects." + key));
                e.printStackTrace();
            }
        }
    }

    @PreDestroy
    public void onDisable() {
        for (ImageMapObject object : this.imageObjects) {
            this.clientEntityService.unregisterClientEntity(object);
        }
        this.imageObjects.clear();
    }

    public ImageMap getImageMap(String id) {
        // Matches IDs ignoring case and returns the first match, or null when none matches.
        return this.getLoadedMaps().stream().filter(map -> map.getID().equalsIgnoreCase(id)).findFirst().orElse(null);
    }

    public ImageMap createImageMapByURL(String id, String urlS) throws ImageMapCreateException {
        try {
            URL url = new URL(urlS);
            URLConnection connection = url.openConnection();
            // A browser-like User-Agent header is sent with the request.
            connection.setRequestProperty("User-Agent", "Mozilla/5.0 (Macintosh; U; Intel Mac OS X 10.4; en-US; rv:1.9.2.2) Gecko/20100316 Firefox/3.6.2");
            ImageMap imageMap;
            try (InputStream in = connection.getInputStream()) {
                imageMap = new ImageMap(ImageIO.read(in), id, this);
            }
            // The map is added to the set only after saving succeeds; a failed save, including a
            // rejected name, ends in ImageMapCreateException and nothing is added.
            this.saveImage(imageMap.getImage(), imageMap.getID());
            this.imageMaps.add(imageMap);
            return imageMap;
        } catch (IOException e) {
            e.printStackTrace();
            throw new ImageMapCreateException(e);
        }
    }

    public ImageMap createImageMapByImage(String id, File file) throws ImageMapCreateException {
        try {
            ImageMap imageMap = new ImageMap(ImageIO.read(file), id, this);
            this.saveImage(imageMap.getImage(), imageMap.getID());
            this.imageMaps.add(imageMap);
            return imageMap;
        } catch (IOException e) {
            e.printStackTrace();
            throw new ImageMapCreateException(e);
        }
    }

    public void removeImageMap(ImageMap imageMap) {
        // Also deletes the stored file imagemaps/<ID> if it exists, so the image is not loaded
        // again on the next enable.
        imageMap.delete();
        File dir = new File(this.getPlatform().getPluginDirectory() + File.separator + "imagemaps" + File.separator + imageMap.getID());
        if (dir.exists()) {
            dir.delete();
        }
    }

    // SneakyThrows lets the IOException escape undeclared; the create methods still catch it as
    // IOException and wrap it.
    @SneakyThrows
    public void saveImage(BufferedImage image, String name) {
        File dir = new File(this.getPlatform().getPluginDirectory() + File.separator + "imagemaps");
        if (!dir.exists()) {
            dir.mkdir();
        }
        File target = new File(dir, name);
        if (!isInsideDirectory(dir, target)) {
            throw new IOException("Invalid image name: " + name);
        }
        // Always writes PNG data, whatever the name's extension: an ID of logo.jpg is written as
        // PNG bytes to logo.jpg.
        ImageIO.write(image, "png", target);
    }

    // Same check as in ImageCommand: after normalizing, the target must lie strictly inside the
    // folder, so ../x fails and the folder itself fails.
    private static boolean isInsideDirectory(File dir, File file) {
        Path base = dir.getAbsoluteFile().toPath().normalize();
        Path target = file.getAbsoluteFile().toPath().normalize();
        return target.startsWith(base) && !target.equals(base);
    }

    // Returns the live list, not a copy; the list subcommand iterates it directly.
    public List<ImageMapObject> getImageObjects() {
        return imageObjects;
    }

    @EventHandler
    public void registerImageObject(ClientEntityRegisterEvent myEvent) {
        // Only ImageMapObjects are tracked; other client entities registered through the same
        // service are ignored.
        if (myEvent.getClientEntity() instanceof ImageMapObject) {
            this.imageObjects.add((ImageMapObject) myEvent.getClientEntity());
        }
    }

    // Removes the object from the local list first, then from ClientEntityService.
    public void unregisterImageObject(ImageMapObject imageMapObject) {
        this.imageObjects.remove(imageMapObject);
        this.clientEntityService.unregisterClientEntity(imageMapObject);
    }

    public ImageMapObject getImageObjectByName(String name) {
        // Names are matched case-sensitively, unlike image IDs.
        return this.imageObjects.stream().filter(object -> object.getName().equals(name)).findFirst().orElse(null);
    }

    public static ImageMapService getInstance() {
        return instance;
    }
}

/*
 * Implements the /image command, which places, removes, lists and teleports to named wall images,
 * and adds or removes the source images they are built from. Each subcommand checks its arguments
 * and looks things up through ImageMapService. To place an image, the command registers a new
 * ImageMapObject with ClientEntityService and writes it to config. Creating an image from a file
 * or URL runs off the calling thread and reports back to the player's session. Tab completion
 * suggests subcommand names, placed object names, loaded image IDs or files in the imagemaps data
 * folder, depending on the argument position.
 */
package net.drasavel.bukkit.service.utils.imagemaps;

import java.io.File;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.cliententity.ClientEntityService;
import net.drasavel.bukkit.api.command.BukkitCommand;
import net.drasavel.bukkit.api.command.CommandEvent;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.utils.imagemaps.files.ImageMapCreateException;
import net.drasavel.bukkit.service.utils.imagemaps.maps.ImageMap;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.bukkit.util.chatcomponent.ChatComponent;
import net.drasavel.bukkit.util.chatcomponent.Click;
import net.drasavel.bukkit.util.chatcomponent.Hover;
import net.drasavel.core.api.AsyncScheduler;

import org.bukkit.Location;
import org.bukkit.block.BlockFace;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.autoconfigure.condition.ConditionalOnBean;
import org.springframework.stereotype.Component;

@ConditionalOnBean(ImageMapService.class)
@Component
public class ImageCommand extends BukkitCommand {
    @Autowired
    private ImageMapService imageMapService;
    @Autowired
    private ClientEntityService clientEntityService;
    /**
     * Offered unfiltered as completions for the first argument, whatever the player has typed so
     * far.
     */
    private final List<String> subcommands = Arrays.asList("add", "remove", "list", "images", "tp", "addimageurl", "addimagefile", "removeimage");

    public ImageCommand() {
        super("image", "drasavel.libs.command.image");
    }

    @Override
    public Collection<String> tab(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();
        if (args.length == 1) {
            return subcommands;
        } else if (args.length == 2) {
            // For names the player must invent there is nothing to complete, so a hint message is
            // sent instead and the method falls through to return null.
            if (args[0].equalsIgnoreCase("add")) {
                sender.sendMessage("key:подсказка_введите_имя");
            } else if (args[0].equalsIgnoreCase("remove") || args[0].equalsIgnoreCase("tp")) {
                return imageMapService.getImageObjects().stream().map(ImageMapObject::getName).collect(Collectors.toList());
            } else if (args[0].equalsIgnoreCase("removeimage")) {
                return imageMapService.getLoadedMaps().stream().map(ImageMap::getID).collect(Collectors.toList());
            }
        } else if (args.length == 3) {
            if (args[0].equalsIgnoreCase("add")) {
                return imageMapService.getLoadedMaps().stream().map(ImageMap::getID).collect(Collectors.toList());
            } else if (args[0].equalsIgnoreCase("addimageurl")) {
                sender.sendMessage("key:подсказка_введите_текст");
            } else if (args[0].equalsIgnoreCase("addimagefile")) {
                // Creates the imagemaps folder if absent so the listing has a directory to read;
                // listFiles gives null when that path is not a directory, which also leads to
                // returning null.
                File file = new File(LibsPlugin.getInstance().getDataFolder() + File.separator + "imagemaps");
                file.mkdir();
                File[] files = file.listFiles();
                if (files != null)
                    return Arrays.stream(files).map(File::getName).collect(Collectors.toList());
            }
        }
        // Reached for every position and subcommand without suggestions, including the hint-only
        // branches above.
        return null;
    }

    @Override
    public void execute(CommandEvent event) {
        String[] args = event.getArgs();
        CommandSender sender = event.getSender();
        // Must run before the cast on the next line, which assumes the sender is a player.
        event.requireSenderPlayer();
        Session session = Session.getSession((Player) sender);
        if (args.length == 0) {
            this.sendCommandHelp(event.getSession());
            return;
        }

        if (args[0].equalsIgnoreCase("add")) {
            // args holds the subcommand plus the object name and the image ID, so three entries
            // are required before args[2] is read.
            event.requireSize(3);
            String name = args[1];
            // Object names are matched case-sensitively, so Foo and foo can both exist.
            if (imageMapService.getImageObjectByName(name) != null) {
                session.sendTranslation("имя_занято");
                return;
            }
            String image = args[2];
            // Image IDs, by contrast, are matched ignoring case.
            ImageMap imageMap = imageMapService.getImageMap(image);
            if (imageMap == null) {
                event.sendValueNotFound(image);
                return;
            }
            BlockFace face = PlayerUtils.getDirectionFace(session.getPlayer());
            Location loc = session.getPlayer().getLocation();
            // Shifts the position one block against the face's X and Z offsets, and ImageMapObject
            // adds the same offsets back to find the frames' center, so the image is laid out
            // around the player's own position. For a face with modX 1 and the player at x 10.5,
            // the stored block is x 9 and the center is x 10.5.
            loc.subtract(face.getModX(), 0, face.getModZ());
            ImageMapObject object = new ImageMapObject(imageMap, loc, face, name);
            // The entry is written to config before registration so it exists on the next enable.
            // Registration makes the object visible to players, and ImageMapService adds it to its
            // object list from the register event.
            object.saveInConfig();
            this.clientEntityService.registerClientEntity(object);
            session.sendTranslation("картина_добавлена");
        } else if (args[0].equalsIgnoreCase("remove")) {
            event.requireSize(2);
            String name = args[1];
            ImageMapObject object = imageMapService.getImageObjectByName(name);
            if (object == null) {
                event.sendValueNotFound(name);
                return;
            }
            // Drops the object from the service list and from ClientEntityService, then deletes
            // its config entry so it is not rebuilt on the next enable.
            imageMapService.unregisterImageObject(object);
            object.removeInConfig();
            session.sendTranslation("картина_удалена");
        } else if (args[0].equalsIgnoreCase("tp")) {
            event.requireSize(2);
            String name = args[1];
            ImageMapObject object = imageMapService.getImageObjectByName(name);
            if (object == null) {
                event.sendValueNotFound(name);
                return;
            }
            // Goes to the stored block-aligned location, which is one block off from where the
            // player stood when placing the image.
            session.getPlayer().teleport(object.getLocation());
        } else if (args[0].equals("list")) {
            // A plain name list is sent first, then a padded table in which clicking a row runs
            // /image tp with that object's name.
            StringBuilder text = new StringBuilder();
            text.append("§eList:\n");
            imageMapService.getImageObjects().forEach(imageObject -> text.append("  §7").append(imageObject.getName()).append("\n"));
            sender.sendMessage(text.toString());

            ChatComponent component = new ChatComponent(String.format("%-30s%-13s%-10s%-6s", "§eИмя", "Расстояние", "Мир", "Блоков"));
            Player player = event.getPlayer();
            Location loc = player.getLocation();
            // objects in other worlds get the largest key and come first after reversing
            imageMapService.getImageObjects().stream().sorted(Comparator.comparingDouble((ImageMapObject value) -> value.getLocation().getWorld().equals(loc.getWorld()) ? value.getLocation().distanceSquared(loc) : Long.MAX_VALUE).reversed()).forEach(mapObject -> {
                // The distance column shows whole meters for objects in the player's world and a
                // dash otherwise; the last column is the image's tile count.
                component.addText("\n" + String.format("%-30s%-13s%-10s%-6s", "§a - " + mapObject.getName(), mapObject.getLocation().getWorld().equals(loc.getWorld()) ? (int) mapObject.getLocation().distance(loc) + "m" : "-", mapObject.getLocation().getWorld().getName(), mapObject.getImageMap().getImageCollection().size()), Hover.show_text, "§aClick to teleport.", Click.run_command, "/image tp " + mapObject.getName());
            });
            component.send(player);
        } else if (args[0].equals("images")) {
            StringBuilder text = new StringBuilder();
            text.append("§eImages:\n");
            imageMapService.getLoadedMaps().forEach(imageMap -> text.append("  §7").append(imageMap.getID()).append("\n"));
            sender.sendMessage(text.toString());
        } else if (args[0].equalsIgnoreCase("addimagefile")) {
            event.requireSize(3);
            String name = args[1];
            // The new ID must not clash, ignoring case, with any loaded image.
            if (imageMapService.getImageMap(name) != null) {
                session.sendTranslation("имя_занято");
                return;
            }

            String file = args[2];
            File imageDir = new File(LibsPlugin.getInstance().getDataFolder(), "imagemaps");
            File imageFile = new File(imageDir, file);
            // Rejects names that normalize outside imagemaps, such as ../x.png, or to the folder
            // itself, such as a single dot, and reports them as not found.
            if (!isInsideDirectory(imageDir, imageFile)) {
                event.sendValueNotFound(file);
                return;
            }
            // Reading and converting the file runs on a new thread; on failure the player gets an
            // error message and the exception is rethrown, which ends that thread.
            new Thread(() -> {
                try {
                    imageMapService.createImageMapByImage(name, imageFile);
                    session.sendTranslation("параметр_добавлен");
                } catch (ImageMapCreateException e) {
                    session.sendTranslation("error.команда");
                    throw new RuntimeException(e);
                }
            }).start();
        } else if (args[0].equalsIgnoreCase("addimageurl")) {
            event.requireSize(3);
            String name = args[1];
            if (imageMapService.getImageMap(name) != null) {
                session.sendTranslation("имя_занято");
                return;
            }

            String url = args[2];
            // Same flow as addimagefile, but the work goes to AsyncScheduler; the URL is not
            // checked here, and a malformed one fails inside createImageMapByURL as an
            // IOException, giving the error message.
            AsyncScheduler.run(() -> {
                try {
                    imageMapService.createImageMapByURL(name, url);
                    session.sendTranslation("параметр_добавлен");
                } catch (ImageMapCreateException e) {
                    session.sendTranslation("error.команда");
                    throw new RuntimeException(e);
                }
            });
        } else if (args[0].equalsIgnoreCase("removeimage")) {
            event.requireSize(2);
            String name = args[1];
            ImageMap imageMap = imageMapService.getImageMap(name);
            if (imageMap == null) {
                event.sendValueNotFound(name);
                return;
            }
            // The service deletes the image and also removes its saved file from the imagemaps
            // folder.
            imageMapService.removeImageMap(imageMap);
            session.sendTranslation("параметр_удален");
        } else event.sendArgumentNotFound();
    }

    /**
     * Both absolute paths are normalized before comparing, so dot segments are resolved. With dir
     * /data/imagemaps, a/../b.png becomes /data/imagemaps/b.png and passes, while ../b.png becomes
     * /data/b.png and fails; the directory itself is excluded.
     */
    private static boolean isInsideDirectory(File dir, File file) {
        Path base = dir.getAbsoluteFile().toPath().normalize();
        Path target = file.getAbsoluteFile().toPath().normalize();
        return target.startsWith(base) && !target.equals(base);
    }
}

package net.drasavel.bukkit.util;

import com.comphenix.protocol.ProtocolLibrary;
import com.comphenix.protocol.ProtocolManager;
import com.comphenix.protocol.events.PacketListener;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Predicate;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import net.drasavel.bukkit.LibsPlugin;
import net.drasavel.bukkit.api.UnsupportedVersionException;
import net.drasavel.core.util.ProtocolVersion;

import org.bukkit.Bukkit;
import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandMap;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.RegisteredListener;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * Server version, and registration of commands, listeners and packet listeners of this plug-in.
 */
public final class BukkitUtils {

    private static final Logger log = Logger.getLogger(BukkitUtils.class.getName());

    /**
     * The CraftBukkit package segment, e.g. "v1_16_R1".
     */
    public static final String BUKKIT_VERSION_NAME = findVersionName();
    /**
     * The version whose name matches the start of Bukkit.getBukkitVersion(), e.g. "1.16.1" of
     * "1.16.1-R0.1-SNAPSHOT".
     */
    public static final ProtocolVersion BUKKIT_VERSION = findVersion();

    /**
     * Sound names that the 1.13 update renamed, as old part → new part.
     */
    private static final Map<String, String> RENAMED_SOUND_PARTS = Map.of(
            "ENDERCHEST", "ENDER_CHEST",
            "ENDERMEN", "ENDERMAN");

    private static String findVersionName() {
        String packageName = Bukkit.getServer().getClass().getPackage().getName();
        return packageName.substring(packageName.lastIndexOf('.') + 1);
    }

    private static ProtocolVersion findVersion() {
        String name = Bukkit.getBukkitVersion().split("-")[0];
        for (ProtocolVersion version : ProtocolVersion.values()) {
            if (version.getName().equals(name)) {
                return version;
            }
        }
        throw new UnsupportedVersionException("Неизвестная версия сервера " + Bukkit.getBukkitVersion());
    }

    public static void registerCommand(Command command) {
        Bukkit.getCommandMap().register(LibsPlugin.getInstance().getName(), command);
    }

    /**
     * Removes the command known under this name together with all its other keys (aliases and
     * "plugin:name"). An unknown name does nothing.
     */
    public static void unregisterCommand(String name) {
        Command command = getKnownCommands().get(name.toLowerCase());
        if (command != null) {
            unregisterCommands(known -> known == command);
        }
    }

    public static void unregisterCommand(Class<? extends Command> type) {
        unregisterCommands(command -> command.getClass().equals(type));
    }

    /**
     * The command is found by its name, so another instance of the same command also works.
     */
    public static void unregisterCommand(Command command) {
        unregisterCommand(command.getName());
    }

    private static void unregisterCommands(Predicate<Command> filter) {
        CommandMap commandMap = Bukkit.getCommandMap();
        Collection<Command> commands = getKnownCommands().values();
        List<Command> removed = commands.stream().filter(filter).distinct().collect(Collectors.toList());
        commands.removeIf(filter);
        removed.forEach(command -> command.unregister(commandMap));
    }

    /**
     * The live map of the server's command map: changes to it change the known commands.
     */
    public static Map<String, Command> getKnownCommands() {
        return Bukkit.getCommandMap().getKnownCommands();
    }

    public static void registerEvents(Listener listener) {
        Bukkit.getPluginManager().registerEvents(listener, LibsPlugin.getInstance());
    }

    public static void unregisterListener(Listener listener) {
        HandlerList.unregisterAll(listener);
    }

    public static void registerPacketAdapter(PacketListener listener) {
        ProtocolLibrary.getProtocolManager().addPacketListener(listener);
    }

    /**
     * Unregisters every command, listener and packet listener whose class lies in the package of
     * the bean or below it, e.g. for a bean in "...service.chairs" also "...service.chairs.gui".
     */
    public static void disablePackage(Object bean) {
        String packageName = bean.getClass().getPackage().getName();
        Predicate<Object> inPackage = object -> object.getClass().getName().startsWith(packageName + ".");

        unregisterCommands(inPackage::test);

        for (HandlerList handlerList : HandlerList.getHandlerLists()) {
            for (RegisteredListener registered : handlerList.getRegisteredListeners()) {
                if (inPackage.test(registered.getListener())) {
                    handlerList.unregister(registered.getListener());
                }
            }
        }

        ProtocolManager protocolManager = ProtocolLibrary.getProtocolManager();
        for (PacketListener listener : protocolManager.getPacketListeners()) {
            if (inPackage.test(listener)) {
                protocolManager.removePacketListener(listener);
            }
        }
        log.info("Отключены команды и слушатели пакета " + packageName);
    }

    /**
     * Throws off the main thread, e.g. catchAsync("SideBar set score") gives
     * "Asynchronous SideBar set score!".
     */
    public static void catchAsync(String reason) {
        if (!Bukkit.isPrimaryThread()) {
            throw new IllegalStateException("Asynchronous " + reason + "!");
        }
    }

    /**
     * The returned consumer runs the given one on the main thread: at once when called there,
     * otherwise on the next tick.
     */
    public static <T> Consumer<T> primaryThread(Consumer<T> consumer) {
        return value -> {
            if (Bukkit.isPrimaryThread()) {
                consumer.accept(value);
            } else {
                Scheduler.run(() -> consumer.accept(value));
            }
        };
    }

    public static void cancelTask(BukkitTask task) {
        if (task != null) {
            task.cancel();
        }
    }

    public static void cancelTask(BukkitRunnable runnable) {
        if (runnable != null) {
            runnable.cancel();
        }
    }

    /**
     * True when the chunk lies in the player's world within the server's view distance around
     * the player's chunk.
     */
    public static boolean isLoadChunk(Player player, Chunk chunk) {
        if (!player.getWorld().equals(chunk.getWorld())) {
            return false;
        }
        Location location = player.getLocation();
        int viewDistance = Bukkit.getViewDistance();
        return Math.abs((location.getBlockX() >> 4) - chunk.getX()) <= viewDistance
                && Math.abs((location.getBlockZ() >> 4) - chunk.getZ()) <= viewDistance;
    }

    /**
     * Accepts the names of the running version and the names from before 1.13, e.g.
     * "ENTITY_ENDERMEN_TELEPORT" gives ENTITY_ENDERMAN_TELEPORT on 1.16.
     */
    public static Sound getSound(String name) {
        try {
            return Sound.valueOf(name);
        } catch (IllegalArgumentException e) {
            for (Map.Entry<String, String> part : RENAMED_SOUND_PARTS.entrySet()) {
                name = name.replace(part.getKey(), part.getValue());
            }
            return Sound.valueOf(name);
        }
    }

    private BukkitUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}

// Stand-in for CraftBukkit (host server): Main, starts the host with the plug-in from the classpath and runs console lines.
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import fr.neatmonster.nocheatplus.NoCheatPlus;
import fr.neatmonster.nocheatplus.checks.CheckType;
import me.rerere.matrix.Matrix;
import me.rerere.matrix.api.HackType;

import org.bukkit.command.CommandException;
import org.bukkit.craftbukkit.v1_16_R1.CraftServer;
import org.bukkit.craftbukkit.v1_16_R1.PlayerActions;
import org.bukkit.craftbukkit.v1_16_R1.entity.CraftPlayer;
import org.bukkit.entity.EntityType;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.player.PlayerResourcePackStatusEvent;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.SimplePluginManager;

/**
 * Runs the host and one plug-in in this JVM, and start must come first. It builds the server and
 * its main thread, then on that thread loads the plug-in named by the classpath's plugin.yml
 * together with the NoCheatPlus and Matrix plug-ins. line turns a console line into a player
 * action, a chat message or a command, handing most work to the main thread through callOnMain,
 * and must be called from another thread. main feeds standard input to line until "stop" or end of
 * input, while a daemon thread checks every 100 ms for a shutdown request; both paths end in
 * stopServer, which runs once, and then System.exit.
 */
public final class Main {
    private static CraftServer server;
    private static boolean stopped;

    private Main() {
    }

    public static void main(String[] args) throws Exception {
        // Command-line arguments are ignored and the work folder is always the current one, unlike
        // CraftBukkit's Main, which parses options such as the port and the world folder.
        start(new File(".").getAbsoluteFile());
        Thread watcher = new Thread(() -> {
            while (!server.isShutdownRequested()) {
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    return;
                }
            }
            stopServer();
            System.exit(0);
        }, "Shutdown watcher");
        watcher.setDaemon(true);
        watcher.start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String input; (input = in.readLine()) != null; ) {
            if (input.trim().equals("stop")) {
                break;
            }
            try {
                line(input);
            } catch (RuntimeException ex) {
                server.getLogger().log(Level.SEVERE, "Console line failed: " + input, ex);
            }
        }
        stopServer();
        System.exit(0);
    }

    /** Starts the host in this JVM: the server, its main thread, and the plug-in named by plugin.yml. */
    public static synchronized CraftServer start(File workDir) {
        if (server != null) {
            throw new IllegalStateException("The host is already started");
        }
        workDir.mkdirs();
        localweb.LocalWeb.start();
        ClassLoader classLoader = Thread.currentThread().getContextClassLoader();
        server = new CraftServer(workDir, System.out);
        installLogHandler(server);
        server.startMainThread();
        // The real server binds its port, making the network event loops, before it enables the plug-ins; no port is
        // opened here.
        (io.netty.channel.epoll.Epoll.isAvailable() && server.getServer().k() ? net.minecraft.server.v1_16_R1.ServerConnection.b
                : net.minecraft.server.v1_16_R1.ServerConnection.a).a();
        long started = System.nanoTime();
        server.callOnMain(() -> {
            loadPlugin(classLoader);
            return null;
        });
        server.getLogger().info(String.format(Locale.ROOT, "Done (%.3fs)! For help, type \"help\"",
                (System.nanoTime() - started) / 1e9));
        return server;
    }

    private static void loadPlugin(ClassLoader classLoader) throws Exception {
        // The plug-in comes from the classpath's plugin.yml, not from jars in a plugins folder as
        // on CraftBukkit; without that file the server runs with no plug-in.
        InputStream yml = classLoader.getResourceAsStream("plugin.yml");
        if (yml == null) {
            server.getLogger().severe("No plugin.yml on the classpath, starting without a plug-in");
            return;
        }
        PluginDescriptionFile description;
        try (InputStream in = yml) {
            description = new PluginDescriptionFile(in);
        }
        File dataFolder = new File(server.getWorkDir(), "plugins/" + description.getName());
        dataFolder.mkdirs();
        SimplePluginManager manager = server.getSimplePluginManager();
        Plugin plugin = manager.getLoader().loadPlugin(description, dataFolder, classLoader);
        manager.addPlugin(plugin);
        // The anti-cheats whose checks the plug-in hooks into when they are loaded.
        for (String[] standIn : new String[][]{{"NoCheatPlus", "fr.neatmonster.nocheatplus.NoCheatPlus"}, {"Matrix", "me.rerere.matrix.Matrix"}}) {
            // NoCheatPlus and Matrix are always created from this classpath and enabled before the
            // plug-in's onLoad, whatever the plugins folder holds, so the plug-in always finds
            // both.
            Plugin antiCheat = manager.getLoader().loadPlugin(new PluginDescriptionFile(standIn[0], "stand-in", standIn[1]),
                    new File(server.getWorkDir(), "plugins/" + standIn[0]), classLoader);
            manager.addPlugin(antiCheat);
            manager.enablePlugin(antiCheat);
        }
        plugin.getLogger().info("Loading " + description.getFullName());
        plugin.onLoad();
        manager.enablePlugin(plugin);
        org.bukkit.craftbukkit.v1_16_R1.command.VanillaCommand.registerMinecraft(server.getCommandMap());
    }

    private static void installLogHandler(CraftServer server) {
        Logger root = Logger.getLogger("");
        for (Handler handler : root.getHandlers()) {
            root.removeHandler(handler);
        }
        root.addHandler(new Handler() {
            private final SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss");

            @Override
            public void publish(LogRecord record) {
                if (!isLoggable(record)) {
                    return;
                }
                String message = record.getMessage();
                if (record.getParameters() != null && message != null && message.contains("{0")) {
                    message = java.text.MessageFormat.format(message, record.getParameters());
                }
                StringBuilder text = new StringBuilder();
                synchronized (time) {
                    text.append('[').append(time.format(new Date(record.getMillis()))).append(' ')
                            .append(record.getLevel().getName()).append("]: ").append(message == null ? "" : message);
                }
                if (record.getThrown() != null) {
                    StringWriter trace = new StringWriter();
                    record.getThrown().printStackTrace(new PrintWriter(trace));
                    text.append(System.lineSeparator()).append(trace.toString().stripTrailing());
                }
                for (String line : text.toString().split("\\R")) {
                    server.print(line);
                }
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        });
        root.setLevel(Level.INFO);
    }

    /** The server started by start or main. */
    public static CraftServer server() {
        return server;
    }

    /** Every line printed since start: console output, log lines and what players received. */
    public static List<String> output() {
        return server.getOutput();
    }

    public static boolean isShutdownRequested() {
        return server != null && server.isShutdownRequested();
    }

    /** Runs one console line and returns when it is done, the asynchronous parts of join and chat included. */
    public static void line(String input) {
        if (server.isPrimaryThread()) {
            throw new IllegalStateException("Console lines cannot be run from the server thread");
        }
        String text = input.trim();
        if (text.isEmpty()) {
            return;
        }
        String[] words = text.split("\\s+");
        String name = words.length > 1 ? words[1] : null;
        switch (words[0]) {
            case "join":
                if (name != null) {
                    PlayerActions.join(name, words.length > 2 ? Integer.valueOf(words[2]) : null);
                    return;
                }
                break;
            case "pack":
                if (words.length >= 3) {
                    PlayerResourcePackStatusEvent.Status status = PlayerResourcePackStatusEvent.Status.valueOf(words[2].toUpperCase(Locale.ROOT));
                    onPlayer(name, player -> server.getPluginManager().callEvent(new PlayerResourcePackStatusEvent(player, status)));
                    return;
                }
                break;
            case "cheat":
                if (words.length >= 4) {
                    onPlayer(name, player -> {
                        if (words[2].equalsIgnoreCase("Matrix")) {
                            Matrix.violate(player, HackType.valueOf(words[3].toUpperCase(Locale.ROOT)), words.length > 4 ? words[4] : "");
                        } else {
                            NoCheatPlus.fail(player, CheckType.valueOf(words[3].toUpperCase(Locale.ROOT)));
                        }
                    });
                    return;
                }
                break;
            case "quit":
                onPlayer(name, PlayerActions::quit);
                return;
            case "click":
                if (words.length >= 3) {
                    ClickType click = words.length > 3 && words[3].equals("right") ? ClickType.RIGHT
                            : words.length > 3 && words[3].equals("shift") ? ClickType.SHIFT_LEFT
                            : words.length > 3 && words[3].equals("middle") ? ClickType.MIDDLE : ClickType.LEFT;
                    int slot = Integer.parseInt(words[2]);
                    onPlayer(name, player -> PlayerActions.click(player, slot, click));
                    return;
                }
                break;
            case "close":
                onPlayer(name, CraftPlayer::closeInventory);
                return;
            case "inv":
                onPlayer(name, PlayerActions::printInventory);
                return;
            case "use":
                if (words.length > 2 && !words[2].matches("\\d+|left|block")) {
                    // a player's or an entity type's name: a right-click on that entity
                    onPlayer(name, player -> PlayerActions.useOn(player, words[2]));
                    return;
                }
                boolean left = words.length > 2 && words[2].equals("left");
                Integer slot = words.length > 2 && words[2].matches("\\d+") ? Integer.valueOf(words[2]) : null;
                onPlayer(name, player -> PlayerActions.use(player, slot, left));
                return;
            case "place":
                if (words.length >= 5) {
                    int[] at = {Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4])};
                    org.bukkit.Material material = words.length > 5 ? org.bukkit.Material.valueOf(words[5].toUpperCase()) : null;
                    onPlayer(name, player -> PlayerActions.place(player, at[0], at[1], at[2], material));
                    return;
                }
                break;
            case "break":
                if (words.length >= 5) {
                    int[] at = {Integer.parseInt(words[2]), Integer.parseInt(words[3]), Integer.parseInt(words[4])};
                    onPlayer(name, player -> PlayerActions.breakBlock(player, at[0], at[1], at[2]));
                    return;
                }
                break;
            case "hit":
                if (words.length >= 3) {
                    CraftPlayer target = (CraftPlayer) server.getPlayerExact(words[2]);
                    if (target == null && Arrays.stream(EntityType.values()).anyMatch(type -> type.name().equalsIgnoreCase(words[2]))) {
                        // an entity type's name: the nearest such entity of the world
                        onPlayer(name, player -> PlayerActions.hitEntity(player, words[2]));
                        return;
                    }
                    if (target == null) {
                        // no player of that name: a client-side entity, hit through a packet off the main thread
                        CraftPlayer hitter = (CraftPlayer) server.getPlayerExact(name);
                        if (hitter == null) {
                            server.print(name + " is not online");
                        } else {
                            PlayerActions.useEntity(hitter, words[2], words.length > 3 && words[3].equals("right"));
                        }
                        return;
                    }
                    Double damage = words.length > 3 ? Double.valueOf(words[3]) : null;
                    onPlayer(name, player -> PlayerActions.hit(player, target, damage));
                    return;
                }
                break;
            case "move":
                if (words.length >= 5) {
                    double x = Double.parseDouble(words[2]);
                    double y = Double.parseDouble(words[3]);
                    double z = Double.parseDouble(words[4]);
                    onPlayer(name, player -> PlayerActions.move(player, x, y, z));
                    return;
                }
                break;
            case "op":
                if (name != null) {
                    server.callOnMain(() -> {
                        server.getOfflinePlayer(name).setOp(true);
                        server.print("Made " + name + " a server operator");
                        return null;
                    });
                    return;
                }
                break;
            case "perm":
                if (words.length >= 3) {
                    Plugin owner = server.getPluginManager().getPlugins()[0];
                    onPlayer(name, player -> player.addAttachment(owner, words[2], true));
                    return;
                }
                break;
            case "tab":
                if (words.length >= 3) {
                    String line = input.stripLeading();
                    String buffer = line.substring(line.indexOf(name) + name.length() + 1);
                    onPlayer(name, player -> PlayerActions.tab(player, buffer));
                    return;
                }
                break;
            case "block":
                if (words.length >= 5) {
                    int x = Integer.parseInt(words[1]);
                    int y = Integer.parseInt(words[2]);
                    int z = Integer.parseInt(words[3]);
                    org.bukkit.Material type = org.bukkit.Material.valueOf(words[4].toUpperCase(Locale.ROOT));
                    server.callOnMain(() -> {
                        server.getWorlds().get(0).getBlockAt(x, y, z).setType(type);
                        server.print("Block " + x + " " + y + " " + z + " is " + type);
                        return null;
                    });
                    return;
                }
                break;
            case "tick":
                waitTicks(words.length > 1 ? Integer.parseInt(words[1]) : 1);
                return;
            case "stop":
                stopServer();
                return;
            default:
                break;
        }
        CraftPlayer player = (CraftPlayer) server.getPlayerExact(words[0]);
        String rest = text.substring(words[0].length()).trim();
        if (player != null && !rest.isEmpty()) {
            PlayerActions.chat(player, rest);
            return;
        }
        if (rest.startsWith("/") && server.getCommandMap().getCommand(words[0]) == null) {
            server.print(words[0] + " is not online");
            return;
        }
        server.callOnMain(() -> {
            try {
                server.dispatchCommand(server.getConsoleSender(), text.startsWith("/") ? text.substring(1) : text);
            } catch (CommandException ex) {
                server.getLogger().log(Level.SEVERE, "Command exception: " + text, ex);
            }
            return null;
        });
    }

    private static void onPlayer(String name, java.util.function.Consumer<CraftPlayer> action) {
        CraftPlayer player = name == null ? null : (CraftPlayer) server.getPlayerExact(name);
        if (player == null) {
            server.print((name == null ? "A player name is needed" : name + " is not online"));
            return;
        }
        server.callOnMain(() -> {
            action.accept(player);
            return null;
        });
    }

    private static void waitTicks(int ticks) {
        int target = server.getCurrentTick() + ticks;
        while (server.getCurrentTick() < target) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    /** Disables the plug-in and stops the main thread; the JVM keeps running (main exits after it). */
    public static synchronized void stopServer() {
        if (server == null || stopped) {
            return;
        }
        stopped = true;
        server.callOnMain(() -> {
            server.getLogger().info("Stopping server");
            server.getPluginManager().disablePlugins();
            for (org.bukkit.entity.Player player : server.getOnlinePlayers()) {
                PlayerActions.disconnect((CraftPlayer) player, null);
            }
            return null;
        });
        server.stopMainThread();
    }
}

// Stand-in for CraftBukkit 1.16.1 (host server): CraftServer, the one server with its players, worlds, plug-ins and main thread.
package org.bukkit.craftbukkit.v1_16_R1;

import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.logging.Logger;

import com.destroystokyo.paper.profile.CraftPlayerProfile;
import com.destroystokyo.paper.profile.PlayerProfile;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.data.BlockData;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandException;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.SimpleCommandMap;
import org.bukkit.configuration.serialization.ConfigurationSerialization;
import org.bukkit.craftbukkit.v1_16_R1.block.data.CraftBlockData;
import org.bukkit.craftbukkit.v1_16_R1.boss.CraftBossBar;
import org.bukkit.craftbukkit.v1_16_R1.command.CraftConsoleCommandSender;
import org.bukkit.craftbukkit.v1_16_R1.entity.CraftPlayer;
import org.bukkit.craftbukkit.v1_16_R1.inventory.CraftInventoryCustom;
import org.bukkit.craftbukkit.v1_16_R1.inventory.CraftItemFactory;
import org.bukkit.craftbukkit.v1_16_R1.inventory.CraftMetaItem;
import org.bukkit.craftbukkit.v1_16_R1.map.CraftMapView;
import org.bukkit.craftbukkit.v1_16_R1.metadata.EntityMetadataStore;
import org.bukkit.craftbukkit.v1_16_R1.metadata.PlayerMetadataStore;
import org.bukkit.craftbukkit.v1_16_R1.metadata.WorldMetadataStore;
import org.bukkit.craftbukkit.v1_16_R1.scheduler.CraftScheduler;
import org.bukkit.craftbukkit.v1_16_R1.scoreboard.CraftScoreboardManager;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.map.MapView;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.SimplePluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.plugin.messaging.StandardMessenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public final class CraftServer implements Server {
    private static final int TICK_NANOS = 50_000_000;
    private final Logger logger = Logger.getLogger("Minecraft");
    private final File workDir;
    private final PrintStream out;
    private final List<String> output = Collections.synchronizedList(new ArrayList<>());
    private final SimpleCommandMap commandMap = new SimpleCommandMap(this);
    private final SimplePluginManager pluginManager = new SimplePluginManager(this, commandMap);
    private final CraftScheduler scheduler = new CraftScheduler();
    private final StandardMessenger messenger = new StandardMessenger();
    private final CraftScoreboardManager scoreboardManager = new CraftScoreboardManager();
    private final PlayerMetadataStore playerMetadata = new PlayerMetadataStore();
    private final EntityMetadataStore entityMetadata = new EntityMetadataStore();
    private final WorldMetadataStore worldMetadata = new WorldMetadataStore();
    private final Map<String, CraftPlayer> players = Collections.synchronizedMap(new LinkedHashMap<>());
    /** The online players in join order; getOnlinePlayers is a live view of it, as the real server's is. */
    private final List<Player> playerList = new java.util.concurrent.CopyOnWriteArrayList<>();
    private final List<Player> playerView = Collections.unmodifiableList(playerList);
    private final Set<String> operators = Collections.synchronizedSet(new LinkedHashSet<>());
    private final List<World> worlds = new CopyOnWriteArrayList<>();
    private final List<MapView> maps = new CopyOnWriteArrayList<>();
    private final ConcurrentLinkedQueue<Runnable> processQueue = new ConcurrentLinkedQueue<>();
    private final CraftConsoleCommandSender console;
    private volatile Thread primaryThread;
    private volatile boolean running;
    private volatile boolean shutdownRequested;
    private volatile int currentTick;
    private final long[] tickTimes = new long[100];

    public CraftServer(File workDir, PrintStream out) {
        this.workDir = workDir;
        this.out = out;
        this.console = new CraftConsoleCommandSender(this);
        ConfigurationSerialization.registerClass(CraftMetaItem.SerializableMeta.class);
        Bukkit.setServer(this);
        console.recalculatePermissions();
        worlds.add(new CraftWorld(this, "world"));
        org.bukkit.craftbukkit.v1_16_R1.command.VanillaCommand.registerBukkit(commandMap);
    }

    public void print(String line) {
        synchronized (output) {
            out.println(line);
            output.add(line);
        }
    }

    public List<String> getOutput() {
        synchronized (output) {
            return new ArrayList<>(output);
        }
    }

    public File getWorkDir() {
        return workDir;
    }

    public void startMainThread() {
        running = true;
        primaryThread = new Thread(this::runLoop, "Server thread");
        primaryThread.start();
    }

    private void runLoop() {
        long next = System.nanoTime();
        while (running) {
            currentTick++;
            tickTimes[currentTick % tickTimes.length] = System.nanoTime();
            scheduler.mainThreadHeartbeat(currentTick);
            for (Runnable task; (task = processQueue.poll()) != null; ) {
                task.run();
            }
            next += TICK_NANOS;
            long wait = next - System.nanoTime();
            if (wait > 0) {
                try {
                    Thread.sleep(wait / 1_000_000, (int) (wait % 1_000_000));
                } catch (InterruptedException e) {
                    return;
                }
            } else {
                next = System.nanoTime();
            }
        }
    }

    public <T> T callOnMain(Callable<T> task) {
        if (isPrimaryThread()) {
            try {
                return task.call();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        FutureTask<T> future = new FutureTask<>(task);
        processQueue.add(future);
        try {
            return future.get();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        } catch (ExecutionException e) {
            throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause()
                    : new IllegalStateException(e.getCause());
        }
    }

    public void runOnMain(Runnable task) {
        if (isPrimaryThread()) {
            task.run();
        } else {
            processQueue.add(task);
        }
    }

    public void stopMainThread() {
        running = false;
        Thread thread = primaryThread;
        if (thread != null && thread != Thread.currentThread()) {
            try {
                thread.join(10_000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        scheduler.shutdown();
    }

    public boolean isShutdownRequested() {
        return shutdownRequested;
    }

    public PlayerMetadataStore getPlayerMetadata() {
        return playerMetadata;
    }

    public EntityMetadataStore getEntityMetadata() {
        return entityMetadata;
    }

    public WorldMetadataStore getWorldMetadata() {
        return worldMetadata;
    }

    /** The server's (NMS) player list. */
    public net.minecraft.server.v1_16_R1.PlayerList getHandle() {
        // Builds a new PlayerList on every call, so two calls give different objects, while
        // CraftBukkit returns the server's one player list.
        return new net.minecraft.server.v1_16_R1.PlayerList(getServer());
    }

    /** The server's (NMS) server object. */
    public net.minecraft.server.v1_16_R1.MinecraftServer getServer() {
        return net.minecraft.server.v1_16_R1.MinecraftServer.getServer();
    }

    public void addPlayer(CraftPlayer player) {
        players.put(player.getName().toLowerCase(Locale.ROOT), player);
        playerList.add(player);
    }

    public void removePlayer(CraftPlayer player) {
        players.remove(player.getName().toLowerCase(Locale.ROOT));
        playerList.remove(player);
    }

    public boolean isOperator(String name) {
        return operators.contains(name.toLowerCase(Locale.ROOT));
    }

    public void setOperator(String name, boolean op) {
        if (op) {
            operators.add(name.toLowerCase(Locale.ROOT));
        } else {
            operators.remove(name.toLowerCase(Locale.ROOT));
        }
    }

    @Override
    public String getName() {
        return "Paper";
    }

    @Override
    public String getVersion() {
        return "git-Paper-stand-in (MC: 1.16.1)";
    }

    @Override
    public String getBukkitVersion() {
        return "1.16.1-R0.1-SNAPSHOT";
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        return playerView;
    }

    @Override
    public Player getPlayer(String name) {
        Player found = getPlayerExact(name);
        if (found != null) {
            return found;
        }
        String lowerName = name.toLowerCase(Locale.ROOT);
        int delta = Integer.MAX_VALUE;
        for (Player player : getOnlinePlayers()) {
            if (player.getName().toLowerCase(Locale.ROOT).startsWith(lowerName)) {
                int curDelta = player.getName().length() - lowerName.length();
                if (curDelta < delta) {
                    found = player;
                    delta = curDelta;
                }
            }
        }
        return found;
    }

    @Override
    public Player getPlayerExact(String name) {
        return players.get(name.toLowerCase(Locale.ROOT));
    }

    @Override
    public Player getPlayer(UUID id) {
        for (Player player : getOnlinePlayers()) {
            if (player.getUniqueId().equals(id)) {
                return player;
            }
        }
        return null;
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        // With no exact online match, this stub derives the UUID with CraftPlayer.offlineUuid and
        // looks nothing up, unlike CraftBukkit, which first consults its user cache.
        Player player = getPlayerExact(name);
        return player != null ? player : new CraftOfflinePlayer(this, CraftPlayer.offlineUuid(name), name);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player player = getPlayer(id);
        // The offline player gets a null name here, so its getName gives null and isOp is false,
        // while CraftBukkit's offline player still resolves the name from the user cache.
        return player != null ? player : new CraftOfflinePlayer(this, id, null);
    }

    @Override
    public Set<OfflinePlayer> getOperators() {
        Set<OfflinePlayer> result = new LinkedHashSet<>();
        synchronized (operators) {
            for (String name : operators) {
                result.add(getOfflinePlayer(name));
            }
        }
        return result;
    }

    @Override
    public Entity getEntity(UUID uuid) {
        for (World world : worlds) {
            for (Entity entity : world.getEntities()) {
                if (entity.getUniqueId().equals(uuid)) {
                    return entity;
                }
            }
        }
        return null;
    }

    @Override
    public int getPort() {
        // Fixed value, while CraftBukkit reads the port from server.properties.
        return 25565;
    }

    @Override
    public int getViewDistance() {
        // Fixed value, while CraftBukkit returns the configured view distance.
        return 10;
    }

    @Override
    public int getMaxPlayers() {
        // Fixed at 100, while CraftBukkit returns the configured max-players.
        return 100;
    }

    @Override
    public PluginManager getPluginManager() {
        return pluginManager;
    }

    public SimplePluginManager getSimplePluginManager() {
        return pluginManager;
    }

    @Override
    public BukkitScheduler getScheduler() {
        return scheduler;
    }

    @Override
    public ScoreboardManager getScoreboardManager() {
        return scoreboardManager;
    }

    @Override
    public Messenger getMessenger() {
        return messenger;
    }

    @Override
    public ItemFactory getItemFactory() {
        return CraftItemFactory.instance();
    }

    @Override
    public List<World> getWorlds() {
        return new ArrayList<>(worlds);
    }

    @Override
    public World getWorld(String name) {
        for (World world : worlds) {
            if (world.getName().equalsIgnoreCase(name)) {
                return world;
            }
        }
        return null;
    }

    @Override
    public World getWorld(UUID uid) {
        for (World world : worlds) {
            if (world.getUID().equals(uid)) {
                return world;
            }
        }
        return null;
    }

    @Override
    public MapView createMap(World world) {
        MapView map = new CraftMapView(maps.size(), world);
        maps.add(map);
        return map;
    }

    @Override
    public PlayerProfile createProfile(UUID uuid, String name) {
        return new CraftPlayerProfile(uuid, name);
    }

    @Override
    public BlockData createBlockData(Material material) {
        return CraftBlockData.newData(material, null);
    }

    @Override
    public ConsoleCommandSender getConsoleSender() {
        return console;
    }

    @Override
    public CommandMap getCommandMap() {
        return commandMap;
    }

    @Override
    public boolean dispatchCommand(CommandSender sender, String commandLine) throws CommandException {
        if (commandMap.dispatch(sender, commandLine)) {
            return true;
        }
        sender.sendMessage("Unknown command. Type \"/help\" for help.");
        return false;
    }

    @Override
    public int broadcastMessage(String message) {
        // Sends to the console and every online player with no permission check, while CraftBukkit
        // broadcasts only to those holding bukkit.broadcast.user.
        Collection<? extends Player> recipients = getOnlinePlayers();
        console.sendMessage(message);
        for (Player player : recipients) {
            player.sendMessage(message);
        }
        return recipients.size();
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, InventoryType type) {
        return createInventory(owner, type, type.getDefaultTitle());
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, InventoryType type, String title) {
        if (!type.isCreatable()) {
            throw new IllegalArgumentException("Cannot open an inventory of type " + type);
        }
        return new CraftInventoryCustom(owner, type, title);
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size) {
        return createInventory(owner, size, InventoryType.CHEST.getDefaultTitle());
    }

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, String title) {
        if (size < 9 || size > 54 || size % 9 != 0) {
            throw new IllegalArgumentException("Size for custom inventory must be a multiple of 9 between 9 and 54 slots (got "
                    + size + ")");
        }
        return new CraftInventoryCustom(owner, size, title);
    }

    @Override
    public BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags) {
        return new CraftBossBar(title, color, style, flags);
    }

    @Override
    public Logger getLogger() {
        return logger;
    }

    @Override
    public boolean isPrimaryThread() {
        return Thread.currentThread() == primaryThread;
    }

    @Override
    public int getCurrentTick() {
        return currentTick;
    }

    @Override
    public double[] getTPS() {
        // Paper reports separate 1, 5 and 15 minute averages, but here all three are one figure
        // over the last span ticks (at most 99). For example, 99 ticks in 5.0 s give 19.8, which
        // is capped at 20. Until a second tick has run, the result is 20.
        int tick = currentTick;
        int span = Math.min(tick - 1, tickTimes.length - 1);
        if (span <= 0) {
            return new double[] {20, 20, 20};
        }
        long elapsed = tickTimes[tick % tickTimes.length] - tickTimes[(tick - span) % tickTimes.length];
        double tps = Math.min(20, span * 1e9 / Math.max(elapsed, 1));
        return new double[] {tps, tps, tps};
    }

    @Override
    public void shutdown() {
        // Only sets the flag read by isShutdownRequested and logs it. Unlike CraftBukkit, it stops
        // no players, worlds, plug-ins or tick loop; stopMainThread is what ends the loop.
        shutdownRequested = true;
        logger.info("Stopping server (shutdown requested)");
    }
}

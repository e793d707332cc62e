// Stand-in for the Bukkit API (host server): Server, what the host offers plug-ins.
package org.bukkit;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Logger;

import com.destroystokyo.paper.profile.PlayerProfile;

import org.bukkit.block.data.BlockData;
import org.bukkit.boss.BarColor;
import org.bukkit.boss.BarFlag;
import org.bukkit.boss.BarStyle;
import org.bukkit.boss.BossBar;
import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.inventory.InventoryType;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemFactory;
import org.bukkit.map.MapView;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.messaging.Messenger;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scoreboard.ScoreboardManager;

public interface Server {
    String getName();

    String getVersion();

    String getBukkitVersion();

    Collection<? extends Player> getOnlinePlayers();

    Player getPlayer(String name);

    Player getPlayerExact(String name);

    Player getPlayer(UUID id);

    OfflinePlayer getOfflinePlayer(String name);

    OfflinePlayer getOfflinePlayer(UUID id);

    Set<OfflinePlayer> getOperators();

    Entity getEntity(UUID uuid);

    int getPort();

    int getViewDistance();

    int getMaxPlayers();

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    ScoreboardManager getScoreboardManager();

    Messenger getMessenger();

    ItemFactory getItemFactory();

    List<World> getWorlds();

    World getWorld(String name);

    World getWorld(UUID uid);

    MapView createMap(World world);

    PlayerProfile createProfile(UUID uuid, String name);

    BlockData createBlockData(Material material);

    ConsoleCommandSender getConsoleSender();

    CommandMap getCommandMap();

    boolean dispatchCommand(CommandSender sender, String commandLine);

    int broadcastMessage(String message);

    Inventory createInventory(InventoryHolder owner, InventoryType type);

    Inventory createInventory(InventoryHolder owner, InventoryType type, String title);

    Inventory createInventory(InventoryHolder owner, int size);

    Inventory createInventory(InventoryHolder owner, int size, String title);

    BossBar createBossBar(String title, BarColor color, BarStyle style, BarFlag... flags);

    Logger getLogger();

    boolean isPrimaryThread();

    int getCurrentTick();

    double[] getTPS();

    void shutdown();
}

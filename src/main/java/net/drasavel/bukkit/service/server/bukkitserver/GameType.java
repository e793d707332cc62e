/*
 * Groups network servers into game categories, each with a name, a display ItemStack and a
 * predicate on server names. Nine built-in categories seed a mutable static list. Lookups scan
 * that list in order, so the first matching predicate wins. An unmatched name can create a new
 * category with a STONE item that matches only that exact name; it is appended so later lookups
 * return the same instance. getServers and getByName's last step call the static serverService,
 * which must be set through setServerService or the public field beforehand.
 */
package net.drasavel.bukkit.service.server.bukkitserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import net.drasavel.bukkit.util.MaterialUtils;
import net.drasavel.core.api.BukkitServer;
import net.drasavel.core.api.BukkitServerService;

import org.bukkit.inventory.ItemStack;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Класс для простого управления серверами сабнета.
 * @deprecated для взаимодействия с серверами используйте стандартный интерфейс BukkitServerService
 */
@Deprecated
public class GameType {

    /**
     * Matches any name starting with "hub", such as "hub1" or "hub-2".
     */
    public static final GameType HUB = new GameType("HUB",
            new ItemStack(MaterialUtils.getMaterial("MAGMA_CREAM")),
            s -> s.startsWith("hub"));

    public static final GameType BUILD_SERVER = new GameType("BUILD_SERVER",
            new ItemStack(MaterialUtils.getMaterial("GRAY_SHULKER_BOX")),
            s -> s.equals("build"));

    public static final GameType SKY_BLOCK = new GameType("SKY_BLOCK",
            new ItemStack(MaterialUtils.getMaterial("GRASS")),
            s -> s.startsWith("skyblock"));

    public static final GameType BUILD_BATTLE = new GameType("BUILD_BATTLE",
            new ItemStack(MaterialUtils.getMaterial("STONE")),
            s -> s.equals("buildbattle"));

    public static final GameType SKYWARS = new GameType("SKYWARS",
            new ItemStack(MaterialUtils.getMaterial("ENDER_PEARL")),
            s -> s.equals("sws") || s.equals("swt"));
    /**
     * Uses one STONE item with damage value 14 and matches exactly four names.
     */
    public static final GameType BEDWARS = new GameType("BEDWARS",
            new ItemStack(MaterialUtils.getMaterial("STONE"), 1, (short) 14),
            s -> s.equals("bwc") || s.equals("bws") || s.equals("bwt") || s.equals("bwd") );
    public static final GameType SURVIVAL = new GameType("SURVIVAL",
            new ItemStack(MaterialUtils.getMaterial("IRON_PICKAXE")),
            s -> s.startsWith("survival"));

    public static final GameType PVP = new GameType("PVP",
            new ItemStack(MaterialUtils.getMaterial("DIAMOND_SWORD")),
            s -> s.equals("pvp"));

    public static final GameType PARKOUR_HUNTER = new GameType("PARKOUR_HUNTER",
            new ItemStack(MaterialUtils.getMaterial("LADDER")),
            s -> s.equals("pkh"));

    /**
     * Never returns null. For example, "lobby" matches none of the built-in predicates, so a new
     * category named "lobby" is created and added, and later calls return that one.
     */
    @NotNull
    public static GameType getByServer(String serverName) {
        GameType result = gameTypes.stream()
                .filter(gameType -> gameType.getPredicate().test(serverName))
                .findFirst().orElse(null);

        if (result == null) {
            result = new GameType(serverName,
                    new ItemStack(MaterialUtils.getMaterial("STONE")),
                    name -> name.equals(serverName));

            gameTypes.add(result);
        }

        return result;
    }

    /**
     * Tries an exact category name first, then the predicates, then the server service. For
     * example, "hub2" matches no category name but passes HUB's predicate, so HUB is returned. The
     * result is null only when serverService has no such server.
     */
    @Nullable
    public static GameType getByName(String serverName) {
        GameType result = gameTypes.stream()
                .filter(gameType -> gameType.getName().equals(serverName))
                .findFirst().orElse(null);

        if (result == null) {
            result = gameTypes.stream()
                    .filter(gameType -> gameType.getPredicate().test(serverName))
                    .findFirst().orElse(null);
        }

        if (result == null) {
            BukkitServer server = serverService.getServer(serverName);
            if (server != null) {
                // The created category is named after the server's stored name and matches only
                // that name.
                result = new GameType(server.getName(),
                        new ItemStack(MaterialUtils.getMaterial("STONE")),
                        name -> name.equals(server.getName()));
                gameTypes.add(result);
            }
        }

        return result;
    }


    /**
     * Declared after the constants so that static initialization has already built them; placed
     * earlier, the list would hold nulls.
     */
    private static final List<GameType> gameTypes = new ArrayList<>(Arrays.asList(
            HUB, BUILD_SERVER, SKY_BLOCK, BUILD_BATTLE, SKYWARS, BEDWARS, SURVIVAL, PVP, PARKOUR_HUNTER));

    private final String name;
    private final ItemStack item;
    private final Predicate<String> predicate;

    /**
     * Read by getServers and getByName; a null value there causes a NullPointerException.
     */
    public static BukkitServerService serverService;


    GameType(String name, ItemStack item, Predicate<String> predicate) {
        this.name = name;
        this.item = item;
        this.predicate = predicate;
    }


    Predicate<String> getPredicate() {
        return predicate;
    }

    /**
     * Keeps every server from the service whose name passes this category's predicate.
     */
    public List<BukkitServer> getServers() {

        return serverService.getServers().stream()
                .filter(server -> predicate.test(server.getName()))
                .collect(Collectors.toList());
    }

    public boolean has(String serverName) {
        return predicate.test(serverName);
    }


    public ItemStack getItemStack() {
        return item;
    }

    public String getName() {
        return name;
    }


    @Override
    public String toString() {
        return "GameType(name=" + this.getName() + ")";
    }

    /**
     * Returns the live list itself, so callers also see categories added later.
     */
    public static List<GameType> getGameTypes() {
        return gameTypes;
    }

    public static void setServerService(BukkitServerService serverService) {
        GameType.serverService = serverService;
    }
}

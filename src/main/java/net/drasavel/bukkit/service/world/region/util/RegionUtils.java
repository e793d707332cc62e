/*
 * Static helpers for regions: geometry queries handed to the region's type along with its points,
 * flag lookup that picks the highest-priority region setting a flag, per-player weather and time
 * from flag values, protection checks that set an event's cancelled state, chat info about a
 * region, and matching against ';'-separated lists. The region and player services live in static
 * fields that must be set through the two setters first. Without them, getFlagValue(Location,
 * FlagType) and the info senders hit a NullPointerException. The info senders start a message on
 * the calling thread and finish and send it in a task passed to AsyncScheduler.
 */
package net.drasavel.bukkit.service.world.region.util;

import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.api.region.FlagType;
import net.drasavel.bukkit.api.region.Region;
import net.drasavel.bukkit.api.region.RegionService;
import net.drasavel.bukkit.service.world.region.ConfigurableRegion;
import net.drasavel.bukkit.service.world.region.flag.Time;
import net.drasavel.bukkit.service.world.region.flag.Weather;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.PlayerData;
import net.drasavel.core.api.PlayerService;

import org.bukkit.Chunk;
import org.bukkit.Location;
import org.bukkit.World;
import org.bukkit.block.Biome;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.jetbrains.annotations.Nullable;

public final class RegionUtils {
    private static final Logger log = Logger.getLogger(RegionUtils.class.getName());

    public static final String ALLOW = "allow";
    public static final String DENY = "deny";
    public static final String MEMBER = "member";

    /**
     * Set by setRegionService and read only by getFlagValue(Location, FlagType).
     */
    private static RegionService regionService;
    /**
     * Set by setPlayerService and used by sendInfo and sendLowInfo to look up member data.
     */
    private static PlayerService playerService;

    public static boolean isContains(Region region, org.bukkit.Chunk chunk) {
        return region.getType().isContains(region.getPoints(), chunk);
    }

    public static int getBlocksCount(Region region) {
        return region.getType().getBlocksCount(region.getPoints());
    }

    public static List<Block> getBlocks(Region region) {
        return region.getType().getBlocks(region.getPoints());
    }

    public static Collection<Entity> getEntities(Region region) {
        return region.getType().getEntities(region.getPoints());
    }

    public static void setBiome(Region region, Biome biome) {
        region.getType().setBiome(region.getPoints(), biome);
    }

    /**
     * Each pair from the type is read as chunk x at index 0 and chunk z at index 1, in the world
     * of the first point.
     */
    public static List<org.bukkit.Chunk> getChunks(Region region) {
        List<org.bukkit.Chunk> chunks = new LinkedList<>();
        World world = getWorld(region);
        for (int[] coord : region.getType().getChunkCoordinates(region.getPoints())) {
            chunks.add(world.getChunkAt(coord[0], coord[1]));
        }
        return chunks;
    }

    /**
     * The world of the first point; a region with no points has no world.
     */
    public static World getWorld(Region region) {
        return region.getPoints().get(0).getWorld();
    }

    @Nullable
    public static String getFlagValue(Location loc, FlagType type) {
        // The service chooses the region; when it returns null, no flag value is reported.
        Region region = regionService.getPriorityRegionFlag(loc, type);
        return region == null ? null : region.getFlagValue(type);
    }

    @Nullable
    public static String getFlagValue(List<Region> regions, FlagType type) {
        Region region = getPriorityRegionFlag(regions, type);
        return region == null ? null : region.getFlagValue(type);
    }

    /**
     * A null value, an unknown name or a Weather without a Bukkit value resets the player to the
     * world's weather; otherwise the client-side weather is fixed.
     */
    public static void updatePlayerWeather(Player player, String value) {
        if (value != null) {
            Weather weather = Weather.forName(value);
            if (weather != null && weather.getValue() != null) {
                player.setPlayerWeather(weather.getValue());
                return;
            }
        }
        player.resetPlayerWeather();
    }

    /**
     * A time of -1 acts as a reset marker, like an unknown or null name; with relative false the
     * player's clock stays at that value instead of following the world.
     */
    public static void updatePlayerTime(Player player, String value) {
        if (value != null) {
            Time time = Time.forName(value);
            if (time != null && time.getValue() != -1) {
                player.setPlayerTime(time.getValue(), false);
                return;
            }
        }
        player.resetPlayerTime();
    }

    public static void sendInfo(CommandSender sender, Region region) {
        final StringBuilder message = new StringBuilder();
        // Regions outside ConfigurableRegion have no name to show, so a notice takes the header's
        // place.
        if (region instanceof ConfigurableRegion) {
            message.append("§e").append(((ConfigurableRegion) region).getName()).append(":\n");
        } else message.append("§e").append("Region is not instance of 'ConfigurableRegion'. " +
                "Only runtime usage. This region cannot be edited manually\n");

        message.append("  §7Type: ").append(region.getType().name()).append("\n");
        message.append("  §7Priority: ").append(region.getPriority()).append("\n");
        message.append("  §7Points: \n");
        region.getPoints().forEach(point -> {
            message.append(BukkitConfig.toString(point)).append(";\n");
        });
        message.append("\n");

        message.append("  §7Members: \n");
        // Member lookup, flag listing and sending all run in this task, so the method returns
        // before the message is sent and the builder is completed only inside it.
        AsyncScheduler.run(() -> {
            Map<Integer, PlayerData> players = playerService.getPlayers(region.getMembers());
            // Null entries from the lookup are skipped; each line shows the PlayerData's string
            // form followed by its name.
            players.values().stream().filter(Objects::nonNull).forEach((playerData) -> {
                message.append("    §7").append(playerData).append(" (").append(playerData.getName()).append(");\n");
            });

            message.append("  §7Flags: \n");
            for (Map.Entry<FlagType, String> flag : region.getFlags().entrySet()) {
                message.append("    §7").append(flag.getKey().name()).append(": ").append(flag.getValue()).append(";\n");
            }
            sender.sendMessage(message.toString());
        });
    }

    public static void sendLowInfo(CommandSender sender, Region region) {
        final StringBuilder message = new StringBuilder();
        if (region instanceof ConfigurableRegion) {
            message.append("§e").append(((ConfigurableRegion) region).getName()).append(":\n");
        } else message.append("§e").append("Region is not instance of 'ConfigurableRegion'. " +
                "Only runtime usage. This region cannot be edited manually\n");

        // Players get the heading in their session's language; any other sender gets Lang.RU.
        message.append("  §7").append(Message.getTranslation("region.info.members",
                sender instanceof Player ? Session.getSession(((Player) sender)).getLang() : Lang.RU)).append(": \n");
        AsyncScheduler.run(() -> {
            Map<Integer, PlayerData> players = playerService.getPlayers(region.getMembers());
            players.values().stream().filter(Objects::nonNull).forEach((playerData) -> {
                message.append("    §7").append(playerData.getName()).append(";\n");
            });
            sender.sendMessage(message.toString());
        });
    }

    /**
     * Returns true only when the event was settled by a deny rule: DENY, or MEMBER with a
     * non-member lacking the bypass permission. It returns false with the event untouched for
     * empty regions, a null damager, no PROTECT flag or an unknown value. Under ALLOW it returns
     * false after uncancelling, and under MEMBER with a non-player damager it returns false after
     * cancelling.
     */
    public static boolean checkProtect(final List<Region> regions, Entity damager, Cancellable event) {
        if (regions.isEmpty() || damager == null) {
            return false;
        }

        Region region = getPriorityRegionFlag(regions, FlagType.PROTECT);
        if (region != null) {
            String value = region.getFlagValue(FlagType.PROTECT);

            // value cannot be null here because getPriorityRegionFlag only returns regions whose
            // value for the flag is non-null.
            switch (value) {
                case RegionUtils.ALLOW:
                    event.setCancelled(false);
                    break;

                case RegionUtils.DENY:
                    // The bypass permission lets the event through, yet the method still reports
                    // true.
                    event.setCancelled(!damager.hasPermission("drasavel.libs.region.protect.deny"));
                    return true;

                case RegionUtils.MEMBER:
                    // Under MEMBER the check needs a player behind the damager; without one the
                    // event is cancelled.
                    Player player = PlayerUtils.getDamager(damager);
                    if (player != null) {
                        Session session = Session.getSession(player);
                        // A player with no session counts as a non-member.
                        if (session == null || !region.hasMember(session.getId())) {
                            if (!player.hasPermission("drasavel.libs.region.protect.member")) {
                                PlayerUtils.sendMessageDenyKey(player, "территория_защищена_для_вас");
                                event.setCancelled(true);
                                return true;
                            }
                            // A non-member with the member permission leaves the event's state as
                            // it was.
                            break;
                        }
                    } else {
                        event.setCancelled(true);
                    }
                    break;
            }
        }
        return false;
    }

    // Checks whether the ';'-separated list in value contains search as a whole entry.
    public static boolean search(String value, String search) {
        // A null or empty value is never a match; search must not be null.
        if (value == null || value.length() == 0 || search.length() == 0) {
            return false;
        }

        char[] val = value.toCharArray();
        char[] sea = search.toCharArray();

        int pos = 0;
        for (int i = 0; i < val.length; i++) {
            // pos advances even on a mismatch, but the reset below puts it back to zero.
            if (val[i] == sea[pos++]) {
                if (pos == sea.length) {
                    // The match must end at an entry boundary, so searching "b" in "a;bc" fails
                    // while "bc" succeeds.
                    if (i + 1 == val.length || val[i + 1] == ';') {
                        return true;
                    }
                } else {
                    continue;
                }
            }
            // On a mismatch the rest of the entry is skipped up to its ';', and the loop's i++
            // moves to the next entry's first character.
            pos = 0;
            while (i < val.length && val[i] != ';') {
                i++;
            }
        }
        return false;
    }

    public static boolean searchIgnoreCase(String value, String search) {
        // Both sides are lowercased with the default locale before the exact-entry search.
        return value != null && value.length() != 0 && search.length() != 0 &&
                search(value.toLowerCase(), search.toLowerCase());
    }

    // Checks whether some entry of the ';'-separated list in value is a prefix of search.
    public static boolean searchStart(String value, String search) {
        // Unlike search, a value or search of a single character is rejected outright.
        if (value == null || value.length() <= 1 || search.length() <= 1) {
            return false;
        }

        char[] val = value.toCharArray();
        char[] sea = search.toCharArray();

        int pos = 0;
        // An entry matches once its last character lines up with search, so "/home;/sp" with
        // "/spawn" is true. An entry longer than search is skipped, so "/spawnx" with "/sp" is
        // false.
        for (int i = 0; i < val.length; i++) {
            // The pos bound stops an entry longer than search from reading past its end; reaching
            // it sends the entry to the skip branch.
            if (pos < sea.length && val[i] == sea[pos++]) {
                // Reaching the end of value also ends the entry, so the last entry needs no
                // trailing ';'.
                if (i + 1 >= val.length || val[i + 1] == ';') {
                    return true;
                }
            } else {
                pos = 0;
                while (i < val.length && val[i] != ';') {
                    i++;
                }
            }
        }
        return false;
    }

    public static boolean searchStartIgnoreCase(String value, String search) {
        // The length checks here allow one-character inputs, but searchStart still rejects them.
        return value != null && value.length() != 0 && search.length() != 0 &&
                searchStart(value.toLowerCase(), search.toLowerCase());
    }

    /**
     * Regions without a value for the flag are ignored and an empty list gives null. The strict
     * comparison keeps the earlier region on equal priority. For example, priorities 1 (flag set),
     * 5 (unset) and 3 (set) select the region with 3.
     */
    public static Region getPriorityRegionFlag(List<Region> regions, FlagType type) {
        Region priority = null;
        for (Region region : regions) {
            String result = region.getFlagValue(type);
            if (result == null) {
                continue;
            }

            if (priority == null || priority.getPriority() < region.getPriority()) {
                priority = region;
            }
        }
        return priority;
    }

    private RegionUtils() {
        // Throwing here also blocks creating an instance through reflection.
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }

    public static void setRegionService(RegionService regionService) {
        RegionUtils.regionService = regionService;
    }

    public static void setPlayerService(PlayerService playerService) {
        RegionUtils.playerService = playerService;
    }
}

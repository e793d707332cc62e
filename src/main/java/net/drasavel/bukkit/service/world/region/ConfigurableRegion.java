/*
 * Region that writes its changes into a config section at regions.<name> so they survive restarts.
 * The config-reading constructor parses type, points, members, flags, priority and expanded from
 * that section. The overridden setters write the same keys back in the shapes the constructor
 * reads, so saved values load again. On top of this it offers player actions: menu settings mapped
 * to flag values, flight toggling for members standing inside, and growing or shrinking the box
 * between corners 0 and 1 in 30-block steps, capped by the player's region limit and expansion
 * level, after an asynchronous overlap check.
 */
package net.drasavel.bukkit.service.world.region;

import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.IntConsumer;
import java.util.logging.Logger;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.drasavel.bukkit.api.BukkitConfig;
import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.api.region.DefaultRegion;
import net.drasavel.bukkit.api.region.FlagType;
import net.drasavel.bukkit.api.region.RegionType;
import net.drasavel.bukkit.service.gamesystems.effect.effects.EffectSession;
import net.drasavel.bukkit.service.gamesystems.gui.DefaultGuiService;
import net.drasavel.bukkit.util.LocationUtils;
import net.drasavel.core.api.AsyncScheduler;
import net.drasavel.core.api.Config;

import org.bukkit.Location;

public class ConfigurableRegion extends DefaultRegion {

    private final static Logger log = Logger.getLogger(ConfigurableRegion.class.getName());

    /**
     * Fallback for the points key: two copies of the default location, serialised with
     * BukkitConfig.
     */
    private final static List<String> defaultSerializablePoints = Stream.of(LocationUtils
            .getDefaultLocation(), LocationUtils.getDefaultLocation())
            .map(BukkitConfig::toString).collect(Collectors.toList());

    private Config config;
    private final String name;

    /**
     * Only held in memory; nothing in this class saves it to the config.
     */
    private EffectSession effect;

    /**
     * Builds the region from regions.<regionName>. It calls the parent's setters directly rather
     * than this class's overrides, so loading does not write each value straight back to the
     * config.
     */
    public ConfigurableRegion(Config config, String regionName) {
        super();
        this.name = regionName;
        this.config = config;
        // The trailing dot lets each key be appended directly, giving paths like
        // regions.<name>.type.
        final String path = String.format(
                "regions.%s.", regionName);

        // Type falls back to CUBE when the key has no value.
        final RegionType regionType = RegionType.forName(config.getOrSet(
                path + "type", RegionType.CUBE.name()));
        super.setType(regionType);

        final List<String> pointsData = config.getOrSet(path + "points",
                defaultSerializablePoints);
        // The array keeps config order, and the size methods treat entry 0 and entry 1 as the two
        // corners.
        final Location[] points = new Location[pointsData.size()];
        for (int i = 0; i < pointsData.size(); i++) {
            points[i] = BukkitConfig.toLocation(pointsData.get(i));
        }
        super.setPoints(points);

        // Members may be numbers or numeric strings (updateMembers writes strings); other entry
        // types are skipped. A non-numeric string makes Integer.parseInt throw, and that exception
        // leaves the constructor.
        if (config.contains(path + "members")) {
            for (final Object value : config.getList(path + "members")) {
                if (value instanceof Number) {
                    final Number numberValue = (Number) value;
                    super.addMember(numberValue.intValue());
                } else if (value instanceof String) {
                    final int numberValue = Integer.parseInt((String) value);
                    super.addMember(numberValue);
                }

            }
        }

        // Each entry is name:value, e.g. pvp:allow sets PVP to allow. With extra colons only the
        // text between the first and second is kept. An entry without a colon throws on pair[1];
        // that and any other failure is caught and logged below, so one bad flag does not stop the
        // rest. Unknown names are logged and skipped.
        for (final String flagData : config.getStringList(path
                + "flags")) {
            try {
                final String[] pair = flagData.split(":");
                // A value of NONE leaves the flag unset and only logs a warning.
                if (!pair[1].equalsIgnoreCase("NONE")) {
                    final FlagType flagType = FlagType.forName(pair[0]);
                    if (flagType == null) {
                        log.severe(String.format("Регион %s в конфигурации имеет несуществующий флаг: %s", regionName, pair[0]));
                        continue;
                    }
                    super.setFlag(flagType, pair[1]);
                } else {
                    log.warning(String.format("Регион %s имеет для флага %s значение NONE", regionName, pair[0]));
                }
            } catch (final Exception e) {
                log.severe(String.format("Ошибка загрузки флага %s для региона %s", flagData, regionName));
                e.printStackTrace();
            }
        }

        // Priority and expanded keep whatever the parent holds unless their keys exist.
        if (config.contains(path + "priority")) {
            super.setPriority(config.getInt(path
                    + "priority"));
        }

        if (config.contains(path + "expanded")) {
            super.setExpanded(config.getInt(path
                    + "expanded"));
        }
    }

    /**
     * Builds a region in code. Nothing is written here; the config section appears only once a
     * setter is called.
     */
    public ConfigurableRegion(String name, RegionType regionType, Location... points) {
        super(regionType, points);
        this.name = name;
        this.config = DefaultRegionService.getInstance().getConfig();
    }

    public ConfigurableRegion(String name, RegionType regionType,
                              Collection<Integer> members, Location... points) {
        super(regionType, members, points);
        this.name = name;
        this.config = DefaultRegionService.getInstance().getConfig();
    }

    /**
     * Each override below updates the parent first and then saves the matching key under
     * regions.<name>, keeping memory and config in step.
     */
    @Override
    public void setPriority(int priority) {
        super.setPriority(priority);
        config.setAndSave("regions." + name + ".priority", priority);
    }

    @Override
    public void setExpanded(int expanded) {
        super.setExpanded(expanded);
        config.setAndSave("regions." + name + ".expanded", expanded);
    }

    /**
     * Returns the parent's result but saves the whole flag map either way.
     */
    @Override
    public boolean setFlag(FlagType type, String value) {
        final boolean flagSet = super.setFlag(type, value);
        updateFlags();
        return flagSet;
    }

    @Override
    public void removeFlag(FlagType type) {
        super.removeFlag(type);
        updateFlags();
    }

    @Override
    public void addMember(int playerId) {
        super.addMember(playerId);
        updateMembers();
    }

    @Override
    public void removeMember(int playerId) {
        super.removeMember(playerId);
        updateMembers();
    }

    /**
     * Rewrites the full flag list as key:value strings, the shape the constructor splits on.
     */
    private void updateFlags() {
        final List<String> flags = getFlags().entrySet().stream()
                .map(flag -> String
                        .format("%s:%s", flag.getKey(), flag.getValue()))
                .collect(Collectors.toList());

        config.setAndSave("regions." + name + ".flags", flags);
    }

    /**
     * Members are saved as strings; the constructor's String branch parses them back to ints.
     */
    private void updateMembers() {
        final List<String> members = getMembers().stream().map(String::valueOf)
                .collect(Collectors.toList());

        config.setAndSave("regions." + name + ".members", members);
    }

    @Override
    public void setType(RegionType regionType) {
        super.setType(regionType);
        config.setAndSave("regions." + name + ".type", regionType.name());
    }

    @Override
    public void setPoints(Location... points) {
        super.setPoints(points);
        final List<String> serializablePoints = Stream.of(points).map(BukkitConfig::toString)
                .collect(Collectors.toList());

        config.setAndSave("regions." + name + ".points", serializablePoints);
    }

    /**
     * Writes null over the whole regions.<name> entry; the in-memory region is left unchanged.
     */
    public void remove() {
        config.setAndSave("regions." + name, null);
    }

    /**
     * Maps a flag's stored text to a numeric menu option. A flag with no value is first set to
     * deny, which also saves it, so reading can write the config. Matching ignores case, and any
     * unrecognised value, such as SERVER for time or weather, reads as 0. Example: TIME set to v12
     * returns 2.
     */
    public Integer getSettings(String label) {
        FlagType flagType = FlagType.forName(label);
        String flagValue = getFlagValue(flagType);
        if (flagValue == null) {
            setFlag(flagType, "deny");
            flagValue = "deny";
        }
        flagValue = flagValue.toLowerCase();

        switch (flagValue) {
            case "deny":
                return 0;
            case "member":
            case "v1":
            case "clear":
                return 1;
            case "allow":
            case "v12":
            case "downfall":
                return 2;
            case "v18":
                return 3;
            default:
                return 0;

        }
    }

    /**
     * Applies a numeric menu option to the flag named by label. The getSettings call makes it
     * return early when nothing would change, but it may also save deny for an unset flag. Unknown
     * labels and values outside a label's options change nothing. Fly uses only 0 and 1 and also
     * updates members' flight; the other labels mirror getSettings, e.g. pvp with 1 stores member.
     */
    public void setSettings(String label, int value) {
        Integer old = getSettings(label);
        if (old != null && old.equals(value)) return;
        switch (label) {
            case "fly": {
                if (value == 0) {
                    disableFly();
                } else if (value == 1) {
                    enableFly();
                }
                break;
            }
            case "damage_entity": {
                if (value == 0) {
                    setFlag(FlagType.DAMAGE_ENTITY, "deny");
                } else if (value == 1) {
                    setFlag(FlagType.DAMAGE_ENTITY, "member");
                } else if (value == 2) {
                    setFlag(FlagType.DAMAGE_ENTITY, "allow");
                }
                break;
            }
            case "pvp": {
                if (value == 0) {
                    setFlag(FlagType.PVP, "deny");
                } else if (value == 1) {
                    setFlag(FlagType.PVP, "member");
                } else if (value == 2) {
                    setFlag(FlagType.PVP, "allow");
                }
                break;
            }
            case "hunger": {
                if (value == 0) {
                    setFlag(FlagType.HUNGER, "deny");
                } else if (value == 1) {
                    setFlag(FlagType.HUNGER, "member");
                } else if (value == 2) {
                    setFlag(FlagType.HUNGER, "allow");
                }
                break;
            }
            case "time": {
                if (value == 0) {
                    setFlag(FlagType.TIME, "SERVER");
                } else if (value == 1) {
                    setFlag(FlagType.TIME, "v1");
                } else if (value == 2) {
                    setFlag(FlagType.TIME, "v12");
                } else if (value == 3) {
                    setFlag(FlagType.TIME, "v18");
                }
                break;
            }
            case "weather": {
                if (value == 0) {
                    setFlag(FlagType.WEATHER, "SERVER");
                } else if (value == 1) {
                    setFlag(FlagType.WEATHER, "clear");
                } else if (value == 2) {
                    setFlag(FlagType.WEATHER, "downfall");
                }
                break;
            }
        }
    }

    /**
     * Sets FLY to member, then allows flight for each member who has a session, holds the fly
     * permission and stands inside this very region. The identity check skips other regions
     * covering the same spot, and the cast selects the int-consuming forEach overload.
     */
    private void enableFly() {
        setFlag(FlagType.FLY, "member");
        getMembers().forEach((IntConsumer) userId -> {
            Session session = Session.getSession(userId);
            if (session != null && session.hasPermission("drasavel.survival.flag.fly")) {
                DefaultRegionService.getInstance().getRegions(session.getPlayer().getLocation()).forEach(region -> {
                    if (this == region) {
                        session.getPlayer().setAllowFlight(true);
                    }
                });
            }
        });
    }

    /**
     * Counterpart of enableFly: sets FLY to deny and, for the same set of players, turns flying
     * off before removing permission to fly.
     */
    public void disableFly() {
        setFlag(FlagType.FLY, "deny");
        getMembers().forEach((IntConsumer) userId -> {
            Session session = Session.getSession(userId);
            if (session != null && session.hasPermission("drasavel.survival.flag.fly")) {
                DefaultRegionService.getInstance().getRegions(session.getPlayer().getLocation()).forEach(region -> {
                    if (this == region) {
                        session.getPlayer().setFlying(false);
                        session.getPlayer().setAllowFlight(false);
                    }
                });
            }
        });
    }


    /**
     * True when the location's block X, Y or Z equals that coordinate of corner 0 or corner 1, on
     * any single axis and whatever the other two are. Needs at least two points.
     */
    public boolean isBorder(Location location) {
        return location.getBlockX() == getPoints().get(0).getX()
                || location.getBlockX() == getPoints().get(1).getX()
                || location.getBlockY() == getPoints().get(0).getY()
                || location.getBlockY() == getPoints().get(1).getY()
                || location.getBlockZ() == getPoints().get(0).getZ()
                || location.getBlockZ() == getPoints().get(1).getZ();
    }

    /**
     * Grows the box by 15 on each side in X and Z, so the larger side gains 30. Example: a 60 by
     * 60 region with limit 2 and expanded 0 gives newSize 90 and cap 60 + 30·1·1 = 90, which is
     * allowed; the next attempt needs 120 and is refused. Corners move only if checkCollision
     * finds no overlap or the player has the region admin permission.
     */
    public void tryAddSize(Session session) {
        Location oldMin = getPoints().get(0);
        Location oldMax = getPoints().get(1);
        int width = oldMax.getBlockX() - oldMin.getBlockX();
        int length = oldMax.getBlockZ() - oldMin.getBlockZ();
        int newSize = Math.max(width, length) + 30;
        int maxSize = 60 + 30 * (DefaultRegionService.getInstance().getLimit(session) - 1)*(getExpanded() + 1);
        if (newSize <= maxSize) {
            Location min = oldMin.clone().subtract(15, 0, 15);
            Location max = oldMax.clone().add(15, 0, 15);
            checkCollision(min, max, result -> {
                if (result && !session.hasPermission("drasavel.survival.command.region.admin")) {
                    session.sendTranslation("region.chat.пересекаться_будет");
                    return;
                }
                setPoints(min, max);
                session.sendTranslation("region.chat.size_changed", "{size}", String.valueOf(newSize));
            });
            // These reloads run as soon as the check is scheduled, without waiting for its result.
            DefaultGuiService.getInstance().reloadGui(session, "gui_region");
            DefaultGuiService.getInstance().reloadGui(session, "gui_region_size");
        } else {
            session.sendTranslation("region.chat.size_add.changed_not");
        }
    }

    /**
     * Shrinks the box by 15 on each side in X and Z. Results below 60 are refused first: 90
     * becomes 60 and passes, but 60 would become 30. The cap test then matches tryAddSize.
     */
    public void tryTakeSize(Session session) {
        Location oldMin = getPoints().get(0);
        Location oldMax = getPoints().get(1);
        int width = oldMax.getBlockX() - oldMin.getBlockX();
        int length = oldMax.getBlockZ() - oldMin.getBlockZ();
        int newSize = Math.max(width, length) - 30;
        if (newSize < 60) {
            session.sendTranslation("region.chat.take_max");
            return;
        }
        int maxSize = 60 + 30 * (DefaultRegionService.getInstance().getLimit(session) - 1)*(getExpanded() + 1);
        if (newSize <= maxSize) {
            Location min = oldMin.clone().add(15, 0, 15);
            Location max = oldMax.clone().subtract(15, 0, 15);
            checkCollision(min, max, result -> {
                if (result && !session.hasPermission("drasavel.survival.command.region.admin")) {
                    session.sendTranslation("region.chat.пересекаться_будет");
                    return;
                }
                setPoints(min, max);
                session.sendTranslation("region.chat.size_changed", "{size}", String.valueOf(newSize));
            });
            DefaultGuiService.getInstance().reloadGui(session, "gui_region");
            DefaultGuiService.getInstance().reloadGui(session, "gui_region_size");
        } else {
            session.sendTranslation("region.chat.size_take.changed_not");
        }
    }

    /**
     * Sets the larger side to size by moving each corner by half the difference. Integer division
     * drops odd halves, so going from 60 to 75 gives change 7 and a result of 74. A negative
     * change shrinks the box. This cap is 60 + 30·(limit − 1), without expanded, and there is no
     * lower bound.
     */
    public void trySetSize(Session session, int size) {
        Location oldMin = getPoints().get(0);
        Location oldMax = getPoints().get(1);
        int width = oldMax.getBlockX() - oldMin.getBlockX();
        int length = oldMax.getBlockZ() - oldMin.getBlockZ();
        int maxSize = 60 + (DefaultRegionService.getInstance().getLimit(session) - 1) * 30;
        if (size <= maxSize) {
            int change = (size - Math.max(width, length)) / 2;
            Location min = oldMin.clone().subtract(change, 0, change);
            Location max = oldMax.clone().add(change, 0, change);
            checkCollision(min, max, result -> {
                if (result && !session.hasPermission("drasavel.survival.command.region.admin")) {
                    session.sendTranslation("region.chat.пересекаться_будет");
                    return;
                }
                setPoints(min, max);
                session.sendTranslation("region.chat.size_changed", "{size}", String.valueOf(size));

            });
            DefaultGuiService.getInstance().reloadGui(session, "gui_region");
            DefaultGuiService.getInstance().reloadGui(session, "gui_region_size");
        } else {
            session.sendTranslation("region.chat.size_купи_донат");
        }
    }

    /**
     * Runs on the async scheduler and passes true to the consumer at the first sampled block where
     * the region service reports a collision with another region, or false once all samples pass,
     * so the consumer runs off the calling thread. The corners may come in either order.
     */
    public void checkCollision(Location min, Location max, Consumer<Boolean> consumer) {
        AsyncScheduler.run(() -> {
            // weight, length and height hold the X, Y and Z spans.
            int weight = Math.abs(min.getBlockX() - max.getBlockX());
            int length = Math.abs(min.getBlockY() - max.getBlockY());
            int height = Math.abs(min.getBlockZ() - max.getBlockZ());
            int minX = Math.min(min.getBlockX(), max.getBlockX());
            int minY = Math.min(min.getBlockY(), max.getBlockY());
            int minZ = Math.min(min.getBlockZ(), max.getBlockZ());
            Location start = min.clone().set(minX, minY, minZ);

            // only the bottom, middle and top layers are sampled
            for (int x = 0; x <= weight; x++) {
                // The compound assignment truncates the sum to int. A Y span of 10 gives step 5,
                // so y takes 0, 5 and 10; spans of 0 or 1 step by 1.
                for (int y = 0; y <= length; y += Math.max(1, 0.5 * length)) {
                    for (int z = 0; z <= height; z++) {
                        if (DefaultRegionService.getInstance().hasCollision(start.clone().add(x, y, z), this)) {
                            consumer.accept(true);
                            return;
                        }
                    }
                }
            }
            consumer.accept(false);
        });
    }

    /**
     * Allowed while the player's region count, with expansions included, is below their limit. The
     * message shows the level as expanded + 1.
     */
    public void tryAddExpand(Session session) {
        int sumRg = DefaultRegionService.getInstance().getCountPlayerRegionsWithExpanded(session);
        if (sumRg < DefaultRegionService.getInstance().getLimit(session)) {
            setExpanded(getExpanded() + 1);
            session.sendTranslation("region.chat.expand_add", "{expand}", String.valueOf(getExpanded() + 1));
            DefaultGuiService.getInstance().reloadGui(session, "gui_region");
            DefaultGuiService.getInstance().reloadGui(session, "gui_region_size");
        } else {
            session.sendTranslation("region.chat.max_rg");
        }
    }

    /**
     * Lowering expanded can push the region over the cap of 60 + 30·(limit − 1)·(expanded + 1). In
     * that case each corner moves inward by half the excess. Example: width 120, limit 2 and
     * expanded now 0 give cap 90, excess 30, and a new width of 90.
     */
    public void tryTakeExpand(Session session) {
        if (getExpanded() > 0) {
            setExpanded(getExpanded() - 1);

            Location oldMin = getPoints().get(0);
            Location oldMax = getPoints().get(1);
            int width = oldMax.getBlockX() - oldMin.getBlockX();
            int length = oldMax.getBlockZ() - oldMin.getBlockZ();
            int maxSize = 60 + 30 * (DefaultRegionService.getInstance().getLimit(session) - 1)*(getExpanded() + 1);
            if (maxSize <= Math.max(width, length)) {
                int change = (Math.max(width, length) - maxSize) / 2;
                Location min = oldMin.clone().add(change, 0, change);
                Location max = oldMax.clone().subtract(change, 0, change);
                setPoints(min, max);
                session.sendTranslation("region.chat.expand_take.change_size", "{size}", String.valueOf(maxSize));
            }
            // Sent whether or not the size was reduced.
            session.sendTranslation("region.chat.expand_take", "{expand}", String.valueOf(getExpanded() + 1));
            DefaultGuiService.getInstance().reloadGui(session, "gui_region");
            DefaultGuiService.getInstance().reloadGui(session, "gui_region_size");
        } else {
            session.sendTranslation("region.chat.expand_min");
        }
    }
    @Override
    public String toString() {
        return "ConfigurableRegion(name=" + getName() + ")";
    }

    public Config getConfig() {
        return config;
    }

    public String getName() {
        return name;
    }

    public EffectSession getEffect() {
        return effect;
    }

    public void setEffect(EffectSession effect) {
        this.effect = effect;
    }

}

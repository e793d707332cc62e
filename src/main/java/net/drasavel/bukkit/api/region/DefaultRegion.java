/*
 * Holds a region's shape type and its defining points, string flag values keyed by flag type,
 * member player ids, free-form metadata, a priority and an expansion value. Points are normalised
 * through the RegionType whenever the constructor or setPoints sets them. Containment checks pass
 * the stored points to that type. Changing the TIME or WEATHER flag at once pushes time or weather
 * again to the players standing inside. The getters hand out the live internal map, set and list,
 * so callers change region state directly through them.
 */
package net.drasavel.bukkit.api.region;

import it.unimi.dsi.fastutil.ints.IntOpenHashSet;
import it.unimi.dsi.fastutil.ints.IntSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;

import net.drasavel.bukkit.service.world.region.util.RegionUtils;
import net.drasavel.bukkit.util.LocationUtils;

import org.bukkit.Location;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public class DefaultRegion implements Region {
    private static final Logger log = Logger.getLogger(DefaultRegion.class.getName());

    private RegionType regionType;

    //Список точек, по которым мы обнаруживаем регион
    private List<Location> points;
    //Флаги, которые применяются на территорию данного поля :default: null
    private final Map<FlagType, String> flags = new HashMap<>();

    private final IntSet members = new IntOpenHashSet();

    private final HashMap<String, Object> metadata = new HashMap<>();

    /**
     * Приоритет данного региона, используется для разрешения конфликтов выбора по местоположению
     *
     * @see Region#getPriority()
     */
    private int priority = 0;

    /**
     * @see Region#getExpanded()
     */
    private int expanded = 0;

    /**
     * Builds a CUBE from two default locations without calling recalculatePoints, and uses an
     * ArrayList where the other paths use a LinkedList.
     */
    public DefaultRegion() {
        this.regionType = RegionType.CUBE;
        this.points = new ArrayList<>(2);
        this.points.add(LocationUtils.getDefaultLocation());
        this.points.add(LocationUtils.getDefaultLocation());
    }

    public DefaultRegion(RegionType regionType, Location... points) {
        // Every shape reads points 0 and 1, so fewer than two points are rejected here; any extra
        // points are kept as given.
        if (points == null || points.length < 2)
            throw new IllegalArgumentException("Количество точек для региона должно быть минимум 2, получено: " + Arrays.toString(points));

        this.regionType = regionType;
        this.points = new LinkedList<>();
        this.points.addAll(Arrays.asList(points));
        // Normalises in place: the caller's Location objects are shared by the list, so a CUBE
        // built from corners (10,70,20) and (0,60,0) rewrites them to (0,60,0) and (10,70,20).
        this.regionType.recalculatePoints(this.points);
    }

    public DefaultRegion(RegionType regionType, Collection<Integer> members, Location... points) {
        this(regionType, points);
        this.members.addAll(members);
    }

    public int getPriority() {
        return priority;
    }

    public int getExpanded() {
        return expanded;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setExpanded(int expanded) {
        this.expanded = expanded;
    }

    @Override
    public RegionType getType() {
        return regionType;
    }

    public void setType(RegionType regionType) {
        this.regionType = regionType;
    }

    @Override
    public List<Location> getPoints() {
        return points;
    }

    @Override
    public void setPoints(Location... points) {
        // The new list is normalised before it is assigned, so the field only ever receives a
        // processed list. Fewer than two points make recalculatePoints throw, and the old points
        // stay in place.
        List<Location> pointsList = new LinkedList<>();
        Collections.addAll(pointsList, points);
        getType().recalculatePoints(pointsList);
        this.points = pointsList;
    }

    /**
     * Getter
     *
     * @return the metadata
     */
    public HashMap<String, Object> getMetadata() {
        return metadata;
    }

    @Override
    public Map<FlagType, String> getFlags() {
        return this.flags;
    }

    @Override
    public String getFlagValue(FlagType type) {
        return this.flags.getOrDefault(type, null);
    }

    @Override
    public boolean setFlag(FlagType type, String value) {
        // Если такой же значение, то не устанавливаем значение!
        if (Objects.equals(value, flags.get(type))) {
            // False means nothing changed, including when both the old and the new value are null.
            return false;
        }

        // DENY_SPAWN values are stored upper-cased. The equality check above compares the raw
        // value, so setting "abc" when "ABC" is stored still counts as a change and returns true.
        if (type.equals(FlagType.DENY_SPAWN)) {
            value = value.toUpperCase();
        }

        // The map is updated before the refresh below, so the per-location flag lookup done for
        // each player can see the new value.
        flags.put(type, value);

        // Each player inside the region gets time or weather recomputed from a lookup at its own
        // location rather than from this region's value. An IllegalStateException thrown during
        // the refresh is swallowed: the flag stays set and true is still returned.
        try {
            if (type.equals(FlagType.TIME)) {
                for (Entity entity : this.getType().getEntities(this.getPoints())) {
                    if (entity.getType().equals(EntityType.PLAYER))
                        RegionUtils.updatePlayerTime((Player) entity, RegionUtils.getFlagValue(entity.getLocation(), FlagType.TIME));
                }
            } else if (type.equals(FlagType.WEATHER)) {
                for (Entity entity : this.getType().getEntities(this.getPoints())) {
                    if (entity.getType().equals(EntityType.PLAYER))
                        RegionUtils.updatePlayerWeather((Player) entity, RegionUtils.getFlagValue(entity.getLocation(), FlagType.WEATHER));
                }
            }
        } catch (IllegalStateException ignored) {
        }
        return true;
    }

    @Override
    public void removeFlag(FlagType type) {
        // Unlike setFlag, removal does not push time or weather to the players inside.
        flags.remove(type);
    }

    @Override
    public IntSet getMembers() {
        return members;
    }

    @Override
    public boolean hasMember(int playerId) {
        return this.members.contains(playerId);
    }

    @Override
    public void addMember(int playerId) {
        if(!this.hasMember(playerId))
            this.members.add(playerId);
    }

    @Override
    public void removeMember(int playerId) {
        this.members.remove(playerId);
    }

    @Override
    public String toString() {
        return "DefaultRegion(regionType=" + regionType + ", points=" + getPoints() + ", members=" + getMembers() + ", priority=" + getPriority() + ")";
    }
}

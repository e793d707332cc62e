package net.drasavel.bukkit.api.region;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.bukkit.Location;

/**
 * A shape described by a RegionType and its points, carrying flags, member player ids and
 * free-form metadata.
 */
public interface Region {

    /**
     * @return the priority
     */
    int getPriority();

    /**
     * @return the expanded
     */
    int getExpanded();

    /**
     * @param priority the priority to set
     */
    void setPriority(int priority);

    /**
     * @param expanded the expanded to set
     */
    void setExpanded(int expanded);

    /**
     * @return the regionType
     */
    RegionType getType();

    /**
     * @return the points
     */
    List<Location> getPoints();

    /**
     * @param points the points to set
     */
    void setPoints(Location... points);

    Map<String, Object> getMetadata();

    Map<FlagType, String> getFlags();

    String getFlagValue(FlagType type);

    boolean setFlag(FlagType type, String value);

    void removeFlag(FlagType type);

    /**
     * Holds the same player ids that hasMember, addMember and removeMember take.
     */
    Set<Integer> getMembers();

    boolean hasMember(int playerId);

    void addMember(int playerId);

    void removeMember(int playerId);

    /**
     * Containment is delegated to the type, which decides how the point list is interpreted.
     */
    default boolean isContains(Location location) {
        return getType().isContains(getPoints(), location);
    }

}

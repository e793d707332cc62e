/*
 * Registry of regions, with lookups by location (plain, expanded, and a variant that delivers its
 * list to a consumer), a priority pick for a given flag, a collision test and a full listing.
 */
package net.drasavel.bukkit.api.region;

import java.util.List;
import java.util.function.Consumer;

import net.drasavel.bukkit.service.world.region.ConfigurableRegion;

import org.bukkit.Location;
import org.jetbrains.annotations.Nullable;

public interface RegionService {

    Region getPriorityRegionFlag(Location location, FlagType type);

    void registerRegion(Region region);

    void unregisterRegion(Region region);

    List<Region> getRegions(Location location);

    void getRegions(Location location, Consumer<List<Region>> loaded);

    boolean hasCollision(Location location);

    List<Region> getRegions(Location location, int expanded);

    @Deprecated
    @Nullable ConfigurableRegion getRegion(String name);

    List<Region> getRegions();

}

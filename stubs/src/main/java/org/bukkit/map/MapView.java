// Stand-in for the Bukkit API (host server): MapView, a map item's id, world and centre.
package org.bukkit.map;

import org.bukkit.World;

public interface MapView {
    int getId();

    World getWorld();

    void setWorld(World world);

    int getCenterX();

    int getCenterZ();

    void setCenterX(int x);

    void setCenterZ(int z);
}

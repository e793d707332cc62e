// Stand-in for CraftBukkit 1.16.1 (host server): CraftMapView, a map with its id, world and centre.
package org.bukkit.craftbukkit.v1_16_R1.map;

import org.bukkit.World;
import org.bukkit.map.MapView;

public final class CraftMapView implements MapView {
    private final int id;
    private World world;
    private int centerX;
    private int centerZ;

    /**
     * The view is built from an id and a world; CraftBukkit builds it from the server's map data.
     */
    public CraftMapView(int id, World world) {
        this.id = id;
        this.world = world;
    }

    @Override
    public int getId() {
        return id;
    }

    @Override
    public World getWorld() {
        return world;
    }

    @Override
    public void setWorld(World world) {
        this.world = world;
    }

    @Override
    public int getCenterX() {
        return centerX;
    }

    @Override
    public int getCenterZ() {
        return centerZ;
    }

    @Override
    public void setCenterX(int x) {
        centerX = x;
    }

    @Override
    public void setCenterZ(int z) {
        centerZ = z;
    }
}

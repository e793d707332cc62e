// Stand-in for the Bukkit API (host server): WorldEvent, an event about one world.
package org.bukkit.event.world;

import org.bukkit.World;
import org.bukkit.event.Event;

public abstract class WorldEvent extends Event {
    private final World world;

    public WorldEvent(World world) {
        super();
        this.world = world;
    }

    public World getWorld() {
        return world;
    }
}

// Stand-in for the Bukkit API (host server): PlayerRespawnEvent, a player respawns.
package org.bukkit.event.player;

import org.bukkit.Location;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

public class PlayerRespawnEvent extends PlayerEvent {
    private static final HandlerList handlers = new HandlerList();
    private Location respawnLocation;
    private final boolean bedSpawn;

    public PlayerRespawnEvent(Player respawnPlayer, Location respawnLocation, boolean bedSpawn) {
        super(respawnPlayer);
        this.respawnLocation = respawnLocation;
        this.bedSpawn = bedSpawn;
    }

    public Location getRespawnLocation() {
        return respawnLocation;
    }

    public void setRespawnLocation(Location respawnLocation) {
        this.respawnLocation = respawnLocation;
    }

    public boolean isBedSpawn() {
        return bedSpawn;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}

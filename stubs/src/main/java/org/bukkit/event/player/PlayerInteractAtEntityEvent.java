// Stand-in for the Bukkit API (host server): PlayerInteractAtEntityEvent, a player right-clicks a point on an entity.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.EquipmentSlot;
import org.bukkit.util.Vector;

public class PlayerInteractAtEntityEvent extends PlayerInteractEntityEvent {
    private static final HandlerList handlers = new HandlerList();
    private final Vector clickedPosition;

    public PlayerInteractAtEntityEvent(Player who, Entity clickedEntity, EquipmentSlot hand, Vector clickedPosition) {
        super(who, clickedEntity, hand);
        this.clickedPosition = clickedPosition;
    }

    public Vector getClickedPosition() {
        // The stored vector itself is returned, where Bukkit returns a clone.
        return clickedPosition;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}

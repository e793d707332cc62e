// Stand-in for the Bukkit API (host server): PlayerInteractEntityEvent, a player right-clicks an entity.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.EquipmentSlot;

public class PlayerInteractEntityEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final Entity rightClicked;
    private final EquipmentSlot hand;
    private boolean cancel;

    public PlayerInteractEntityEvent(Player who, Entity rightClicked, EquipmentSlot hand) {
        super(who);
        this.rightClicked = rightClicked;
        this.hand = hand;
    }

    public Entity getRightClicked() {
        return rightClicked;
    }

    public EquipmentSlot getHand() {
        return hand;
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}

// Stand-in for the Bukkit API (host server): PlayerDropItemEvent, a player drops an item.
package org.bukkit.event.player;

import org.bukkit.entity.Item;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class PlayerDropItemEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final Item itemDrop;
    private boolean cancel;

    public PlayerDropItemEvent(Player player, Item itemDrop) {
        super(player);
        this.itemDrop = itemDrop;
    }

    public Item getItemDrop() {
        return itemDrop;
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

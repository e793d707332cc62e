// Stand-in for the Bukkit API (host server): PlayerToggleFlightEvent, a player starts or stops flying.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

public class PlayerToggleFlightEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final boolean flying;
    private boolean cancel;

    public PlayerToggleFlightEvent(Player player, boolean flying) {
        super(player);
        this.flying = flying;
    }

    public boolean isFlying() {
        return flying;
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

// Stand-in for the Bukkit API (host server): PlayerFishEvent, a player fishes.
package org.bukkit.event.player;

import org.bukkit.entity.Entity;
import org.bukkit.entity.FishHook;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;

/**
 * Bukkit's class also carries experience to drop through getExpToDrop and setExpToDrop, which this
 * stub lacks.
 */
public class PlayerFishEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final Entity caught;
    private final FishHook hook;
    private final State state;
    private boolean cancel;

    public PlayerFishEvent(Player player, Entity caught, FishHook hook, State state) {
        super(player);
        this.caught = caught;
        this.hook = hook;
        this.state = state;
    }

    public Entity getCaught() {
        return caught;
    }

    public FishHook getHook() {
        return hook;
    }

    public State getState() {
        return state;
    }

    @Override
    public boolean isCancelled() {
        return cancel;
    }

    @Override
    public void setCancelled(boolean cancel) {
        this.cancel = cancel;
    }

    public enum State {
        FISHING,
        CAUGHT_FISH,
        CAUGHT_ENTITY,
        IN_GROUND,
        FAILED_ATTEMPT,
        REEL_IN,
        BITE
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}

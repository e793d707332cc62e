// Stand-in for the Matrix anti-cheat API: PlayerViolationEvent, a player failed a check.
package me.rerere.matrix.api.events;

import me.rerere.matrix.api.HackType;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class PlayerViolationEvent extends Event implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final Player player;
    private final HackType hackType;
    private final String component;
    private boolean cancelled;

    public PlayerViolationEvent(Player player, HackType hackType, String component) {
        this.player = player;
        this.hackType = hackType;
        this.component = component;
    }

    public Player getPlayer() {
        return player;
    }

    public HackType getHackType() {
        return hackType;
    }

    public String getComponent() {
        return component;
    }

    @Override
    public boolean isCancelled() {
        return cancelled;
    }

    @Override
    public void setCancelled(boolean cancel) {
        cancelled = cancel;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}

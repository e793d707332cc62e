// Stand-in for Paper's API (host server): AsyncPlayerSendSuggestionsEvent, command suggestions about to reach a player.
package com.destroystokyo.paper.event.brigadier;

import com.mojang.brigadier.suggestion.Suggestions;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.event.player.PlayerEvent;

public class AsyncPlayerSendSuggestionsEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private boolean cancelled;
    private Suggestions suggestions;
    private final String buffer;

    public AsyncPlayerSendSuggestionsEvent(Player player, Suggestions suggestions, String buffer) {
        // Always marked synchronous here, whereas Paper marks it asynchronous when it is built off
        // the main thread.
        super(player);
        this.suggestions = suggestions;
        this.buffer = buffer;
    }

    public String getBuffer() {
        return buffer;
    }

    public Suggestions getSuggestions() {
        return suggestions;
    }

    public void setSuggestions(Suggestions suggestions) {
        this.suggestions = suggestions;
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

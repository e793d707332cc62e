// Stand-in for the Bukkit API (host server): TabCompleteEvent, completions for a typed command line.
package org.bukkit.event.server;

import java.util.List;
import org.bukkit.command.CommandSender;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class TabCompleteEvent extends Event implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private final CommandSender sender;
    private final String buffer;
    private List<String> completions;
    private boolean cancel;

    /**
     * Bukkit throws on a null sender, buffer or completion list, but this stub stores them
     * unchecked.
     */
    public TabCompleteEvent(CommandSender sender, String buffer, List<String> completions) {
        super();
        this.sender = sender;
        this.buffer = buffer;
        this.completions = completions;
    }

    public CommandSender getSender() {
        return sender;
    }

    public String getBuffer() {
        return buffer;
    }

    public List<String> getCompletions() {
        return completions;
    }

    /**
     * Bukkit rejects a null list here, but this stub accepts it.
     */
    public void setCompletions(List<String> completions) {
        this.completions = completions;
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

// Stand-in for the Bukkit API (host server): PlayerItemConsumeEvent, a player eats or drinks an item.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class PlayerItemConsumeEvent extends PlayerEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private ItemStack item;
    private ItemStack replacement;
    private boolean cancel;

    public PlayerItemConsumeEvent(Player player, ItemStack item, ItemStack replacement) {
        super(player);
        this.item = item;
        this.replacement = replacement;
    }

    public ItemStack getItem() {
        // The stored stack itself is returned, where Bukkit returns a clone.
        return item;
    }

    public void setItem(ItemStack item) {
        // Null is stored as given, whereas Bukkit replaces it with an air stack.
        this.item = item;
    }

    public ItemStack getReplacement() {
        return replacement;
    }

    public void setReplacement(ItemStack replacement) {
        this.replacement = replacement;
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

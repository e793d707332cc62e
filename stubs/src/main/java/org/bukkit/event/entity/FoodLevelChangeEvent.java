// Stand-in for the Bukkit API (host server): FoodLevelChangeEvent, a player's food level changes.
package org.bukkit.event.entity;

import org.bukkit.entity.HumanEntity;
import org.bukkit.event.Cancellable;
import org.bukkit.event.HandlerList;
import org.bukkit.inventory.ItemStack;

public class FoodLevelChangeEvent extends EntityEvent implements Cancellable {
    private static final HandlerList handlers = new HandlerList();
    private int foodLevel;
    private final ItemStack item;
    private boolean cancel;

    public FoodLevelChangeEvent(HumanEntity what, int foodLevel, ItemStack item) {
        super(what);
        this.foodLevel = foodLevel;
        this.item = item;
    }

    public int getFoodLevel() {
        return foodLevel;
    }

    /**
     * Bukkit clamps the level to 0 through 20, but this stub stores any value, so 25 stays 25.
     */
    public void setFoodLevel(int foodLevel) {
        this.foodLevel = foodLevel;
    }

    public ItemStack getItem() {
        return item;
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
    public HumanEntity getEntity() {
        return (HumanEntity) entity;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}

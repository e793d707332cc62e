// Stand-in for Paper's API (host server): EntityRemoveFromWorldEvent, an entity left its world.
package com.destroystokyo.paper.event.entity;

import org.bukkit.entity.Entity;
import org.bukkit.event.HandlerList;
import org.bukkit.event.entity.EntityEvent;

public class EntityRemoveFromWorldEvent extends EntityEvent {
    private static final HandlerList handlers = new HandlerList();

    public EntityRemoveFromWorldEvent(Entity entity) {
        super(entity);
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}

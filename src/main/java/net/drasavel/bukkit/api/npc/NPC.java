package net.drasavel.bukkit.api.npc;

import net.drasavel.bukkit.api.cliententity.ClientEntity;
import net.drasavel.bukkit.api.cliententity.ClientEntityUseEvent;
import net.drasavel.core.api.Message;
import net.drasavel.core.api.Skin;

import org.bukkit.Location;
import org.bukkit.entity.EntityType;
import org.jetbrains.annotations.Nullable;

/**
 * Client-side NPC contract: an entity id and type, hologram text set from a message or a plain
 * string, a view distance, an optional skin that may be null, teleporting, and a click hook.
 */
public interface NPC extends ClientEntity {
    int getEntityId();

    String getHoloText();

    void setHoloText(Message text);

    void setHoloText(String text);

    void setViewDistance(int distance);

    @Nullable
    Skin getSkin();

    void teleport(Location location);

    void setSkin(Skin skin) throws IllegalStateException;

    /**
     * Does nothing unless an implementation overrides it.
     */
    default void onClick(ClientEntityUseEvent event, int delayClick) {
    }

    EntityType getEntityType();
}

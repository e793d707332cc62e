package net.drasavel.bukkit.service.things.types;

import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.inventory.ItemStack;

/**
 * A thing that reacts to being dropped.
 */
public interface IDropThing {

    void onDrop(ItemStack stack, PlayerDropItemEvent event);
}

package net.drasavel.bukkit.service.things.types;

import org.bukkit.event.player.PlayerSwapHandItemsEvent;
import org.bukkit.inventory.ItemStack;

/**
 * A thing that reacts to a swap between the hands.
 */
public interface ISwapHandThing {

    void onSwap(ItemStack stack, PlayerSwapHandItemsEvent event);
}

package net.drasavel.bukkit.service.things.types;

import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

/**
 * A thing that reacts to clicks with it in hand: onInteract for every action, then the left or
 * right click.
 */
public interface IUsableThing {

    default void onInteract(ItemStack stack, PlayerInteractEvent event) {
    }

    default void onLeftClick(ItemStack stack, PlayerInteractEvent event) {
    }

    default void onRightClick(ItemStack stack, PlayerInteractEvent event) {
    }
}

package net.drasavel.bukkit.service.things.types;

import org.bukkit.entity.Player;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;

/**
 * A thing that is eaten or drunk, and the food change that follows.
 */
public interface IConsumableThing {

    void onItemConsume(ItemStack stack, Player player, PlayerItemConsumeEvent event);

    void onItemChangeFoodLevel(ItemStack stack, Player player, FoodLevelChangeEvent event);
}

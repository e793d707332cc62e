package net.drasavel.bukkit.service.things.types;

import org.bukkit.event.block.BlockPlaceEvent;
import org.bukkit.inventory.ItemStack;

/**
 * A thing that reacts to being placed as a block.
 */
public interface IBlockThing {

    void onPlace(ItemStack stack, BlockPlaceEvent event);
}

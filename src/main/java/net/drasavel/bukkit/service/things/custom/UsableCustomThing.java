/*
 * A custom thing that reacts to right clicks and carries a useDelay tag, defaulting to 0, for
 * subclasses to read. Its own onRightClick does nothing, so subclasses such as
 * ConsumableCustomThing supply the behaviour.
 */
package net.drasavel.bukkit.service.things.custom;

import net.drasavel.bukkit.service.things.serializing.container.IntegerContainer;
import net.drasavel.bukkit.service.things.types.IUsableThing;

import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class UsableCustomThing extends CustomThing implements IUsableThing {
    protected final IntegerContainer useDelayTag = new IntegerContainer();

    public UsableCustomThing(String key, ItemStack stack, String nameKey) {
        super(key, stack, nameKey);
        registerTag("useDelay", useDelayTag, new IntegerContainer(0));
    }

    @Override
    public void onRightClick(ItemStack stack, PlayerInteractEvent event) {
    }
}

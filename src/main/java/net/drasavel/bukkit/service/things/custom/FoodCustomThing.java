/*
 * A custom consumable that sets how much food it restores and what stays in the hand after eating.
 * feedAmount defaults to 1. allowReplacement defaults to 1, and 0 leaves nothing behind.
 * replacementThing defaults to "none", which keeps the event's own replacement. onItemConsume
 * adjusts the replacement, and onItemChangeFoodLevel sets the new food level; both do nothing for
 * cancelled events.
 */
package net.drasavel.bukkit.service.things.custom;

import net.drasavel.bukkit.service.things.ThingsService;
import net.drasavel.bukkit.service.things.serializing.container.IntegerContainer;
import net.drasavel.bukkit.service.things.serializing.container.StringContainer;
import net.drasavel.bukkit.service.things.types.IConsumableThing;
import net.drasavel.bukkit.service.things.types.Thing;
import net.drasavel.bukkit.util.MaterialUtils;

import org.bukkit.entity.Player;
import org.bukkit.event.entity.FoodLevelChangeEvent;
import org.bukkit.event.player.PlayerItemConsumeEvent;
import org.bukkit.inventory.ItemStack;

public class FoodCustomThing extends CustomThing implements IConsumableThing {
    private final IntegerContainer feedAmountTag = new IntegerContainer();

    private final IntegerContainer allowReplacementTag = new IntegerContainer();
    private final StringContainer replacementThingTag = new StringContainer();

    public FoodCustomThing(String key, ItemStack stack, String nameKey) {
        super(key, stack, nameKey);

        registerTag("feedAmount", feedAmountTag, new IntegerContainer(1));
        registerTag("allowReplacement", allowReplacementTag, new IntegerContainer(1));
        registerTag("replacementThing", replacementThingTag, new StringContainer("none"));
    }

    @Override
    public void onItemConsume(ItemStack stack, Player player, PlayerItemConsumeEvent event) {
        if (!event.isCancelled()) {
            // allowReplacement 0 replaces the item with air and overrides any replacementThing.
            if (allowReplacementTag.get() == 0) {
                event.setReplacement(new ItemStack(MaterialUtils.getMaterial("AIR")));
            } else if (!replacementThingTag.get().equals("none")) {
                // A replacement key that names no thing leaves the event's replacement unchanged.
                Thing thing = ThingsService.getInstance().getThing(replacementThingTag.get());
                if (thing != null) {
                    event.setReplacement(thing.createItemStack());
                }
            }
        }
    }

    @Override
    public void onItemChangeFoodLevel(ItemStack stack, Player player, FoodLevelChangeEvent event) {
        if (!event.isCancelled()) {
            // The event's food level is replaced with the player's current level plus feedAmount,
            // capped at 20. For example, level 15 with feedAmount 8 gives min(20, 23) = 20.
            event.setFoodLevel(Math.min(20, player.getFoodLevel() + feedAmountTag.get()));
        }
    }
}

/*
 * A usable custom thing that restores health and food on right click and then consumes one item.
 * The amounts come from the healAmount and feedAmount tags, both defaulting to 0, and the use
 * delay comes from the inherited useDelay tag.
 */
package net.drasavel.bukkit.service.things.custom;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.things.serializing.container.IntegerContainer;

import org.bukkit.entity.Player;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.inventory.ItemStack;

public class ConsumableCustomThing extends UsableCustomThing {

    protected final IntegerContainer healAmountTag = new IntegerContainer();
    protected final IntegerContainer feedAmountTag = new IntegerContainer();

    public ConsumableCustomThing(String key, ItemStack stack, String nameKey) {
        super(key, stack, nameKey);

        registerTag("healAmount", healAmountTag, new IntegerContainer(0));
        registerTag("feedAmount", feedAmountTag, new IntegerContainer(0));
    }

    @Override
    public void onRightClick(ItemStack stack, PlayerInteractEvent event) {
        super.onRightClick(stack, event);

        Player player = event.getPlayer();
        Session session = Session.getSession(event.getPlayer());

        // The item is used only when it would help: positive feed with food below 20, or positive
        // heal with health below the maximum. For example, feedAmount 4 at food 18 gives min(20,
        // 22) = 20.
        boolean useOne = (feedAmountTag.get() > 0 && player.getFoodLevel() < 20) || (healAmountTag.get() > 0 && player.getHealth() < player.getMaxHealth());

        // tryUseItem is only evaluated when useOne holds, because of the short-circuit &&.
        if (useOne && tryUseItem(session)) {
            player.setHealth(Math.min(player.getMaxHealth(), player.getHealth() + healAmountTag.get()));
            player.setFoodLevel(Math.min(20, player.getFoodLevel() + feedAmountTag.get()));

            useOneItem(player, stack);
            // The delay is set only after a successful use, from the useDelay tag.
            setupDelay(session, useDelayTag.get());
        }
    }
}

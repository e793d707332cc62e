package net.drasavel.bukkit.service.things.types;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.service.things.ThingPlayer;
import net.drasavel.bukkit.util.NMS;
import net.drasavel.bukkit.util.nbt.NBTCompoundWrapper;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

/**
 * A custom item registered under its key. Its stacks carry the key in the "ThingKey" NBT string,
 * by which ThingsService.getThing(ItemStack) finds the thing again.
 */
public abstract class Thing {

    private final String key;

    public Thing(String key) {
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    /**
     * The stack that new items are made from, without the key tag.
     */
    public abstract ItemStack getDefaultStack();

    public ItemStack createItemStack() {
        return createItemStack(1);
    }

    public ItemStack createItemStack(int count) {
        ItemStack stack = getDefaultStack().clone();
        stack.setAmount(count);
        NBTCompoundWrapper tags = NMS.getNBT().getTags(stack);
        tags.setString("ThingKey", key);
        return NMS.getNBT().setTag(stack, tags);
    }

    /**
     * True when the player's cooldown for this thing is over.
     */
    public boolean tryUseItem(Session session) {
        return ThingPlayer.get(session).isAllowToUse(this);
    }

    public void setupDelay(Session session, int delayTicks) {
        ThingPlayer.get(session).setupDelay(this, delayTicks);
    }

    /**
     * Takes one item of the used stack, the one in the player's hand.
     */
    public void useOneItem(Player player, ItemStack stack) {
        stack.setAmount(stack.getAmount() - 1);
    }
}

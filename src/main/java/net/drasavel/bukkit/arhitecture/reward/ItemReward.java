/*
 * Reward that hands out copies of one item stack, amount times, with a SuccessEffect attached.
 */
package net.drasavel.bukkit.arhitecture.reward;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.arhitecture.effects.SuccessEffect;
import net.drasavel.bukkit.service.messaging.locale.LocaleService;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.bukkit.util.PlayerUtils;
import net.drasavel.core.api.Lang;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public class ItemReward extends Reward {

    private final ItemStack item;

    public ItemReward(ItemStack item) {
        this.item = item;
        this.setEffect(new SuccessEffect());
    }

    public ItemReward(ItemStack item, int amount) {
        this.item = item;
        // Changes the caller's stack, since item refers to the same object: a stack of 16 passed
        // with amount 3 is stored as stack size 1 with count 3.
        this.item.setAmount(1);
        this.amount = amount;
        this.setEffect(new SuccessEffect());
    }

    @Override
    public String getName(Lang lang) {
        return LocaleService.getInstance().getName(item, lang);
    }

    public ItemStack getItem() {
        return this.item.clone();
    }

    @Override
    public ItemStack getIcon(Session session) {
        ItemStack clone = item.clone();
        ItemStackUtils.setText(clone, getName(session.getLang()));
        return clone;
    }

    @Override
    public ItemStack getIcon(Lang lang) {
        // Unlike getIcon(Session), returns the bare clone without setting its text to the
        // localized name.
        return item.clone();
    }

    @Override
    public void give(Player player) {
        // Passes a clone, so the stored stack itself is not handed on.
        PlayerUtils.giveItems(player, item.clone(), amount);
    }

    @Override
    public String toString() {
        return "ItemReward{" +
                "item=" + item.getType().name() +
                ", amount=" + amount +
                '}';
    }
}

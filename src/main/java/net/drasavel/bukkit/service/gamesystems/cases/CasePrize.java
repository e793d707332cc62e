/*
 * Pairs a prize tier, whose chance drives the weighted draw in Case, with a reward. The reward is
 * either a content reward built from an icon and content string, or an item reward built from an
 * ItemStack.
 */
package net.drasavel.bukkit.service.gamesystems.cases;

import net.drasavel.bukkit.arhitecture.reward.ContentReward;
import net.drasavel.bukkit.arhitecture.reward.ItemReward;
import net.drasavel.bukkit.arhitecture.reward.Reward;
import net.drasavel.bukkit.util.ItemStackUtils;
import net.drasavel.core.api.Lang;

import org.bukkit.inventory.ItemStack;

public class CasePrize {
    Reward reward;
    private final PrizeTier prizeTier;

    public CasePrize(PrizeTier prizeTier, ItemStack icon, String content) {
        this.reward = new ContentReward(icon, content);
        this.prizeTier = prizeTier;
    }
    public CasePrize(PrizeTier prizeTier, ItemStack itemStack) {
        this.reward = new ItemReward(itemStack);
        this.prizeTier = prizeTier;
    }
    /**
     * Writes the reward's localized name onto the icon the reward returns, then returns that same
     * icon object.
     */
    public ItemStack getIcon(Lang lang) {
        ItemStack clone = reward.getIcon(lang);

        ItemStackUtils.setText(clone, reward.getName(lang));
        return clone;
    }

    @Override
    public String toString() {
        return "CasePrize{" +
                "prize=" + reward +
                ", prizeTier=" + prizeTier +
                '}';
    }

    public Reward getReward() {
        return this.reward;
    }

    public PrizeTier getPrizeTier() {
        return prizeTier;
    }
}

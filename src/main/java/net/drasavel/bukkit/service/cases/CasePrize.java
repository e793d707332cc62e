/*
 * A ContentPrize tagged with a Tier whose chance drives the roll in Case. The session icon is a
 * clone labelled in the player's language, leaving the shared icon unchanged.
 */
package net.drasavel.bukkit.service.cases;

import net.drasavel.bukkit.api.Session;
import net.drasavel.bukkit.arhitecture.reward.ContentPrize;
import net.drasavel.bukkit.util.ItemStackUtils;

import org.bukkit.inventory.ItemStack;

public class CasePrize extends ContentPrize {
    private final Tier tier;

    public CasePrize(Tier tier, ItemStack icon, String content) {
        super(icon, content);
        this.tier = tier;
    }

    public Tier getTier() {
        return tier;
    }

    @Override
    public ItemStack getIcon(Session session) {
        ItemStack clone = getIcon().clone();
        ItemStackUtils.setText(clone, getName(session.getLang()));
        return clone;
    }

}

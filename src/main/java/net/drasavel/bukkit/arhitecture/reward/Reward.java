/*
 * Abstract base for rewards: subclasses supply a localized name, an icon and the give logic, while
 * this class holds the count and an effect.
 */
package net.drasavel.bukkit.arhitecture.reward;

import net.drasavel.bukkit.api.player.Session;
import net.drasavel.bukkit.arhitecture.effects.EffectBehavior;
import net.drasavel.bukkit.arhitecture.effects.NoEffects;
import net.drasavel.core.api.Lang;

import org.bukkit.entity.Player;
import org.bukkit.inventory.ItemStack;

public abstract class Reward {

    public abstract String getName(Lang lang);

    public abstract void give(Player player);

    @Deprecated public abstract ItemStack getIcon(Session session);
    public abstract ItemStack getIcon(Lang lang);

    /**
     * Starts as the shared NoEffects singleton until setEffect replaces it.
     */
    private EffectBehavior effect = NoEffects.get();

    public int getAmount() {
        return this.amount;
    }

    /**
     * Defaults to 1; setAmount accepts any int without checks.
     */
    protected int amount = 1;

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setEffect(EffectBehavior effect){
        this.effect = effect;
    }

}

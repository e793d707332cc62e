/*
 * Immutable description of a kind of bonus: its key, translation keys, icon and whether several
 * bonuses of the kind may be active together. The key is what a player's totals are grouped by and
 * what is stored in the bonus_type column.
 */
package net.drasavel.bukkit.service.player.bonuses;

import org.bukkit.inventory.ItemStack;

public class BonusType {
    private final String key;
    private final String nameKey;
    private final String descKey;
    private final String markKey;
    private final ItemStack icon;
    private final boolean summable;

    public BonusType(String key, String nameKey, String descKey, String markKey, ItemStack icon, boolean summable){
        this.key = key;
        this.nameKey = nameKey;
        this.descKey = descKey;
        this.markKey = markKey;
        this.icon = icon;
        this.summable = summable;
    }

    public String getMarkKey() {
        return markKey;
    }

    public String getKey() {
        return key;
    }

    public String getNameKey() {
        return nameKey;
    }

    public String getDescriptionKey() {
        return descKey;
    }

    public ItemStack getIcon() {
        return icon;
    }

    public boolean isSummable() {
        return summable;
    }
}

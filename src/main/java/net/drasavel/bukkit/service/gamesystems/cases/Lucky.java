/*
 * An immutable luck level holding a level number, a case count, an icon and translation keys for
 * its message and appended text.
 */
package net.drasavel.bukkit.service.gamesystems.cases;

import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

import org.bukkit.inventory.ItemStack;

public class Lucky {
    private final int level;
    private final int countCase;
    private final ItemStack icon;
    private final String messageKey;
    private final String appendTextKey;

    /**
     * The parameter order differs from field order: count comes before level here.
     */
    public Lucky(ItemStack icon, String messageKey, int countCase, int level, String appendTextKey) {
        this.icon = icon;
        this.messageKey = messageKey;
        this.countCase = countCase;
        this.level = level;
        this.appendTextKey = appendTextKey;
    }

    public int getCountCase() {
        return countCase;
    }

    public ItemStack getIcon() {
        return icon;
    }


    public String getMessage(Lang lang) {
        return Message.getTranslation(messageKey, lang);
    }

    public int getLevel() {
        return level;
    }

    /**
     * Returns the raw key, not a translation, unlike getMessage.
     */
    public String getAppendTextKey() {
        return appendTextKey;
    }
}

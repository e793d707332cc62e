/*
 * An immutable luck milestone holding an icon, a message key, an append-text key, a case count and
 * a level. Only the message is translated here; getAppendTextKey returns the raw key. The
 * constructor takes appendTextKey last, after level, unlike the field order.
 */
package net.drasavel.bukkit.service.cases;

import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

import org.bukkit.inventory.ItemStack;

public class Lucky {

    private final ItemStack icon;
    private final String messageKey;
    private final String appendTextKey;
    private final int countCase;
    private final int level;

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

    public String getAppendTextKey() {
        return appendTextKey;
    }
}

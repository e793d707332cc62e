package net.drasavel.bukkit.service.messaging.locale;

import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

/**
 * Texts of the form "lang:key" (e.g. item names) stand for the translation of the key.
 */
public final class LocaleUtils {

    public static final String PREFIX = "lang:";

    public static boolean islocalizedString(String text) {
        return text != null && text.startsWith(PREFIX);
    }

    /**
     * "lang:case.name" becomes the translation of "case.name" in the language.
     */
    public static String localizeString(String text, Lang lang) {
        return Message.getTranslation(text.substring(PREFIX.length()), lang);
    }

    private LocaleUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}

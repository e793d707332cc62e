package net.drasavel.core.api;

import java.util.List;

/**
 * Player languages. The ordinal is stored in {@code players.lang}: keep the order. RU is the
 * language of the source texts and the fallback.
 */
public enum Lang {
    RU("ru"),
    EN("en");

    private static final List<Lang> VALUES = List.of(values());

    private final String name;

    Lang(String name) {
        this.name = name;
    }

    /** The short code, "ru" or "en". */
    public String getName() {
        return name;
    }

    /** The languages in use. */
    public static List<Lang> getValues() {
        return VALUES;
    }

    /** The language with this short code, ignoring case; null when unknown. */
    public static Lang forName(String name) {
        for (Lang lang : VALUES) {
            if (lang.name.equalsIgnoreCase(name)) {
                return lang;
            }
        }
        return null;
    }
}

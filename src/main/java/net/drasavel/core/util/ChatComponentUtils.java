/*
 * Strips colour and format codes, meaning § or & followed by 0-9, a-f, k-o, r or x in either case;
 * null stays null.
 */
package net.drasavel.core.util;

import java.util.regex.Pattern;

public final class ChatComponentUtils {
    private static final Pattern COLOR = Pattern.compile("(?i)[§&][0-9a-fk-orx]");

    private ChatComponentUtils() {
    }

    /** Strips § and & colour codes. */
    public static String removeColors(String text) {
        return text == null ? null : COLOR.matcher(text).replaceAll("");
    }
}

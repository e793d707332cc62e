/*
 * Formats longs with space-grouped digits. Locale.ROOT fixes the comma separator that replace then
 * swaps.
 */
package net.drasavel.core.util;

import java.util.Locale;

public final class StringUtils {
    private StringUtils() {
    }

    /** Groups thousands with spaces: 1234567 gives "1 234 567". */
    public static String toStringLong(long number) {
        return String.format(Locale.ROOT, "%,d", number).replace(',', ' ');
    }
}

package net.drasavel.bukkit.util;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.drasavel.bukkit.service.marketing.delivery.TimeException;
import net.drasavel.core.api.Lang;
import net.drasavel.core.api.Message;

/**
 * Durations as text for players. Unit texts are translation keys with a Russian default, e.g.
 * "time.hours" → "{value} ч.".
 */
public final class TimeUtils {

    private static final long SECOND = 1000L;
    private static final long MINUTE = 60L * SECOND;
    private static final long HOUR = 60L * MINUTE;
    private static final long DAY = 24L * HOUR;

    private static final Pattern TIME_PART = Pattern.compile("(\\d+)([dhms])");
    private static final Map<String, Long> TIME_UNITS = Map.of("d", DAY, "h", HOUR, "m", MINUTE, "s", SECOND);

    /**
     * Shows the chosen units (days, hours, minutes, seconds, milliseconds), largest first, leaving
     * out units that are zero. Time of an unchosen unit goes into the next smaller chosen one, and
     * what is below the smallest chosen unit is dropped: 90 minutes with only hours and minutes
     * give "1 ч. 30 мин.", with only minutes "90 мин.". When every chosen unit is zero the result
     * is empty. A negative time is a past moment: "… назад".
     */
    public static String display(long millis, Lang lang, boolean days, boolean hours, boolean minutes,
                                 boolean seconds, boolean milliseconds) {
        long left = Math.abs(millis);
        StringJoiner text = new StringJoiner(" ");
        boolean[] chosen = {days, hours, minutes, seconds, milliseconds};
        long[] sizes = {DAY, HOUR, MINUTE, SECOND, 1L};
        for (int unit = 0; unit < sizes.length; unit++) {
            if (chosen[unit]) {
                long value = left / sizes[unit];
                left %= sizes[unit];
                if (value != 0) {
                    text.add(unit(unit, value, lang));
                }
            }
        }
        if (millis < 0 && text.length() > 0) {
            return Message.getTranslationOrDefault("time.ago", lang, "{time} назад", "{time}", text.toString());
        }
        return text.toString();
    }

    /**
     * Days down to seconds, e.g. 3 700 gives "1 ч. 1 мин. 40 сек."; 0 gives "0 сек.".
     */
    public static String displaySecond(long seconds, Lang lang) {
        String text = display(seconds * SECOND, lang, true, true, true, true, false);
        return text.isEmpty() ? unit(3, 0, lang) : text;
    }

    /**
     * Minutes down to milliseconds, e.g. 65 230 gives "1 мин. 5 сек. 230 мс".
     */
    public static String displayMillisec(long millis, Lang lang) {
        String text = display(millis, lang, false, false, true, true, true);
        return text.isEmpty() ? unit(4, 0, lang) : text;
    }

    /**
     * Whole hours only, e.g. 150 gives "150 ч.".
     */
    public static String displayHour(long hours, Lang lang) {
        String text = display(hours * HOUR, lang, false, true, false, false, false);
        return text.isEmpty() ? unit(1, 0, lang) : text;
    }

    private static String unit(int unit, long value, Lang lang) {
        String number = String.valueOf(value);
        switch (unit) {
            case 0:
                return Message.getTranslationOrDefault("time.days", lang, "{value} д.", "{value}", number);
            case 1:
                return Message.getTranslationOrDefault("time.hours", lang, "{value} ч.", "{value}", number);
            case 2:
                return Message.getTranslationOrDefault("time.minutes", lang, "{value} мин.", "{value}", number);
            case 3:
                return Message.getTranslationOrDefault("time.seconds", lang, "{value} сек.", "{value}", number);
            default:
                return Message.getTranslationOrDefault("time.milliseconds", lang, "{value} мс", "{value}", number);
        }
    }

    /**
     * Saturday or Sunday by the server's clock.
     */
    public static boolean isWeekend() {
        DayOfWeek day = LocalDate.now().getDayOfWeek();
        return day == DayOfWeek.SATURDAY || day == DayOfWeek.SUNDAY;
    }

    /**
     * Parses a duration such as "1d12h30m" or "10s" into milliseconds; "0s" gives 0. Anything
     * else, e.g. "", "10", "m" or "1 h", throws.
     */
    public static long getTimeMillis(String text) throws TimeException {
        Matcher matcher = TIME_PART.matcher(text);
        long millis = 0L;
        int end = 0;
        while (matcher.find()) {
            if (matcher.start() != end) {
                throw new TimeException(text);
            }
            millis += Long.parseLong(matcher.group(1)) * TIME_UNITS.get(matcher.group(2));
            end = matcher.end();
        }
        if (end == 0 || end != text.length()) {
            throw new TimeException(text);
        }
        return millis;
    }

    private TimeUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}

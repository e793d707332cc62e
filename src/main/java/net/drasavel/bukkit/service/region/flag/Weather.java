/*
 * Pairs each weather option with a Bukkit WeatherType, where SERVER carries null, and parses
 * option names case-insensitively.
 */
package net.drasavel.bukkit.service.region.flag;

import java.util.stream.Stream;

import org.bukkit.WeatherType;

public enum Weather {

    SERVER(null),
    DOWNFALL(WeatherType.DOWNFALL),
    CLEAR(WeatherType.CLEAR);

    /**
     * Names in declaration order (SERVER, DOWNFALL, CLEAR), computed once and shared by every
     * caller.
     */
    private static final String[] values = Stream.of(Weather.values()).map(Enum::name).toArray(String[]::new);
    private final WeatherType value;

    Weather(WeatherType value) {
        this.value = value;
    }

    /**
     * Returns null instead of throwing for a null or unrecognised name, so callers must check the
     * result.
     */
    public static Weather forName(String name) {
        try {
            return valueOf(name.toUpperCase());
        } catch (Exception exception) {
            return null;
        }
    }

    public static String[] getStringValues() {
        return values;
    }

    public WeatherType getValue() {
        return value;
    }

    @Override
    public String toString() {
        return this.name();
    }
}

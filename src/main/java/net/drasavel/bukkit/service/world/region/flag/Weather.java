/*
 * Lists the choices for a region weather flag, mapping each to a Bukkit WeatherType except SERVER,
 * which holds null.
 */
package net.drasavel.bukkit.service.world.region.flag;

import java.util.stream.Stream;

import org.bukkit.WeatherType;

public enum Weather {

    SERVER(null),
    DOWNFALL(WeatherType.DOWNFALL),
    CLEAR(WeatherType.CLEAR);

    private static final String[] values = Stream.of(Weather.values()).map(Enum::name).toArray(String[]::new);
    private final WeatherType value;

    Weather(WeatherType value) {
        this.value = value;
    }

    /**
     * Case-insensitive lookup; a null or unknown name yields null because the exception from
     * toUpperCase or valueOf is caught.
     */
    public static Weather forName(String name) {
        try {
            return Weather.valueOf(name.toUpperCase());
        } catch (Exception e) {
            return null;
        }
    }

    public static String[] getStringValues() {
        return Weather.values;
    }

    public WeatherType getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return this.name();
    }
}

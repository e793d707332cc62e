// Stand-in for the Bukkit API (host server): NumberConversions, number helpers.
package org.bukkit.util;

/**
 * Floors by truncating and then stepping by the sign bit: floor(-1.5) truncates to -1, and sign
 * bit 1 makes it -2.
 */
public final class NumberConversions {
    private NumberConversions() {
    }

    public static int floor(double num) {
        int floor = (int) num;
        return floor == num ? floor : floor - (int) (Double.doubleToRawLongBits(num) >>> 63);
    }

    public static int ceil(double num) {
        int floor = (int) num;
        return floor == num ? floor : floor + (int) (~Double.doubleToRawLongBits(num) >>> 63);
    }

    public static double square(double num) {
        return num * num;
    }

    public static double toDouble(Object object) {
        if (object instanceof Number) {
            return ((Number) object).doubleValue();
        }
        try {
            return Double.parseDouble(String.valueOf(object));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public static float toFloat(Object object) {
        return (float) toDouble(object);
    }

    public static int toInt(Object object) {
        return (int) toDouble(object);
    }
}

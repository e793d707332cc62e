package net.drasavel.bukkit.util;

public final class ColorUtils {

    /**
     * "count/max", green when complete, red when nothing, yellow otherwise, e.g. "§e3§7/§e12".
     */
    public static String getColoredValue(int count, int max) {
        String color = count >= max ? "§a" : count <= 0 ? "§c" : "§e";
        return color + count + "§7/" + color + max;
    }

    /**
     * The number written as colour codes, which show nothing, e.g. 12 gives "§1§2". Appending it
     * makes equal-looking texts differ.
     */
    public static String getIntegerInColorCode(int number) {
        StringBuilder code = new StringBuilder();
        for (char digit : String.valueOf(number).toCharArray()) {
            code.append('§').append(digit);
        }
        return code.toString();
    }

    private ColorUtils() {
        throw new UnsupportedOperationException("This is a utility class and cannot be instantiated");
    }
}

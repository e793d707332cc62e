package net.drasavel.core.util;

public final class MathUtils {
    private MathUtils() {
    }

    /** value * 100 / max, 0 when max is 0. */
    public static int getPercent(int value, int max) {
        return max == 0 ? 0 : (int) ((long) value * 100 / max);
    }
}

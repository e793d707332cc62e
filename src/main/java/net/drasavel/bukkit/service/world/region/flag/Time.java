/*
 * Lists the choices for a region time flag, each holding a world time in ticks, plus SERVER
 * holding -1; forName turns user text into a constant and getStringValues gives the names.
 */
package net.drasavel.bukkit.service.world.region.flag;

import java.util.stream.Stream;

public enum Time {

    SERVER(-1),
    /**
     * From V1 the values rise by 1000, wrap from 23000 back to 0 at V6, and end at 18000, so
     * consecutive constants are 1000 ticks apart.
     */
    V1(19000),
    V2(20000),
    V3(21000),
    V4(22000),
    V5(23000),
    V6(0),
    V7(1000),
    V8(2000),
    V9(3000),
    V10(4000),
    V11(5000),
    V12(6000),
    V13(7000),
    V14(8000),
    V15(9000),
    V16(10000),
    V17(11000),
    V18(12000),
    V19(13000),
    V20(14000),
    V21(15000),
    V22(16000),
    V23(17000),
    V24(18000);

    private static final String[] values = Stream.of(Time.values()).map(Enum::name).toArray(String[]::new);
    private final int value;

    Time(int value) {
        this.value = value;
    }

    /**
     * Case-insensitive lookup; a null or unknown name returns null because the exception from
     * toUpperCase or valueOf is caught.
     */
    public static Time forName(String name) {
        try {
            if (name.equalsIgnoreCase("SERVER")) {
                return Time.SERVER;
            }
            return Time.valueOf(name.toUpperCase());
        } catch (Exception e) {
            return null;
        }
    }

    public static String[] getStringValues() {
        return Time.values;
    }

    public int getValue() {
        return this.value;
    }

    @Override
    public String toString() {
        return this.name();
    }
}

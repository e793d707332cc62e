/*
 * Maps each option name to a stored integer, with SERVER holding -1, and resolves user-typed names
 * case-insensitively; forName returns null for a null or unknown name instead of throwing.
 */
package net.drasavel.bukkit.service.region.flag;

import java.util.stream.Stream;

public enum Time {
    SERVER(-1), V1(19000), V2(20000), V3(21000), V4(22000), V5(23000), V6(0), V7(1000),
    V8(2000), V9(3000), V10(4000), V11(5000), V12(6000), V13(7000), V14(8000),
    V15(9000), V16(10000), V17(11000), V18(12000), V19(13000), V20(14000),
    V21(15000), V22(16000), V23(17000), V24(18000);

    /**
     * Built once at class load in declaration order, and each call to getStringValues returns this
     * same array.
     */
    private static final String[] values = Stream.of(values()).map(Enum::name).toArray(String[]::new);
    private final int value;

    Time(int value) {
        this.value = value;
    }

    /**
     * valueOf throws on an unknown name and upper-casing a null name throws too; both are caught,
     * so "v3" gives V3 while "x" or null gives null.
     */
    public static Time forName(String name) {
        try {
            if (name.equalsIgnoreCase("SERVER")) return SERVER;
            return valueOf(name.toUpperCase());
        } catch (Exception exception) {
            return null;
        }
    }

    public static String[] getStringValues() {
        return values;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return this.name();
    }
}

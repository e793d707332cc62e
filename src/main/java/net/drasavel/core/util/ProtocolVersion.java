/*
 * Maps Minecraft release names to their protocol numbers and compares versions by those numbers.
 * getVersion turns a client's number into the newest listed version not above it, so the constants
 * must stay in ascending protocol order.
 */
package net.drasavel.core.util;

/**
 * Minecraft versions, ordered by protocol number.
 */
public enum ProtocolVersion {
    /**
     * UNKNOWN has protocol -1, so it compares as before every other constant in isBefore and the
     * related checks.
     */
    UNKNOWN(-1, "unknown"),
    MINECRAFT_1_8(47, "1.8"),
    MINECRAFT_1_9(107, "1.9"),
    MINECRAFT_1_9_4(110, "1.9.4"),
    MINECRAFT_1_10(210, "1.10"),
    MINECRAFT_1_11(315, "1.11"),
    MINECRAFT_1_11_1(316, "1.11.1"),
    MINECRAFT_1_12(335, "1.12"),
    MINECRAFT_1_12_1(338, "1.12.1"),
    MINECRAFT_1_12_2(340, "1.12.2"),
    MINECRAFT_1_13(393, "1.13"),
    MINECRAFT_1_13_1(401, "1.13.1"),
    MINECRAFT_1_13_2(404, "1.13.2"),
    MINECRAFT_1_14(477, "1.14"),
    MINECRAFT_1_15(573, "1.15"),
    MINECRAFT_1_16(735, "1.16"),
    MINECRAFT_1_16_1(736, "1.16.1"),
    MINECRAFT_1_16_2(751, "1.16.2"),
    MINECRAFT_1_16_3(753, "1.16.3"),
    MINECRAFT_1_16_4(754, "1.16.4");

    private final int protocol;
    private final String name;

    ProtocolVersion(int protocol, String name) {
        this.protocol = protocol;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean isBefore(ProtocolVersion other) {
        return protocol < other.protocol;
    }

    public boolean isBeforeOrEq(ProtocolVersion other) {
        return protocol <= other.protocol;
    }

    public boolean isAfterOrEq(ProtocolVersion other) {
        return protocol >= other.protocol;
    }

    /** The version with this protocol number, else the nearest older one, else UNKNOWN. */
    public static ProtocolVersion getVersion(int protocol) {
        ProtocolVersion found = UNKNOWN;
        for (ProtocolVersion version : values()) {
            // Later matches overwrite earlier ones. Example: 340 matches up to MINECRAFT_1_12_2
            // and fails from 393 on, giving 1.12.2. 341 also gives 1.12.2, and 46 or less gives
            // UNKNOWN.
            if (version.protocol <= protocol && version != UNKNOWN) {
                found = version;
            }
        }
        return found;
    }
}

/*
 * String keys for metadata attached to players and entities while cases are viewed and opened, and
 * for the "cases" config file. The nested classes group config keys for luck levels, prize tiers
 * and prizes, each with a singular and a plural form. Every class has a private constructor, so
 * they only hold constants.
 */
package net.drasavel.bukkit.service.gamesystems.cases;

public class Constants {
    /**
     * Metadata keys mark view-message state, a player who is mid-opening and where they opened,
     * and entities allowed to spawn for a case.
     */
    public static final String METADATA_VIEW_CASE_MESSAGE = "view-case-open-message";
    public static final String METADATA_UPDATED_VIEW_CASE_MESSAGE = "updated-view-case-open-message";
    public static final String METADATA_PLAYER_OPENING_CASE = "opening-case";
    public static final String METADATA_PLAYER_OPENING_CASE_LOCATION = "opening-case-location";
    public static final String METADATA_ENTITY_ALLOW_SPAWN_CASE = "allow-spawn-case";

    private Constants() {
    }

    public static class Config {
        public static final String CHEST_LOCATIONS = "chest-locations";
        public static final String CONFIG_NAME = "cases";
        public static final String LEGEND_CASES_COUNT = "legend-cases-count";
        public static final String DEFAULT_LEGEND_CASES_COUNT = "default-legend-cases-count";
        public static final String HOLO_ALTAR_TEXT_KEY = "holo-altar-text-key";
        public static final String ICON = "icon";
        /**
         * A separator for joining config path segments.
         */
        public static final String DOT = ".";

        private Config() {
        }

        /**
         * Keys for luck level entries, including the donate level at which luck starts and the
         * case count per level.
         */
        public static class Lucky {
            public static final String LUCKY = "lucky";
            public static final String LUCKIES = "luckies";
            public static final String DONATE_START_LEVEL = "lucky-donate-start-level";
            public static final String MESSAGE_KEY = "message-key";
            public static final String COUNT_CASE = "count-case";
            public static final String APPEND_TEXT_KEY = "append-text-key";

            private Lucky() {
            }
        }

        /**
         * Keys for prize tier entries, including the chance used in drawing, the firework flag and
         * whether opening prints a message.
         */
        public static class Tier {
            public static final String TIER = "tier";
            public static final String TIERS = "tiers";
            public static final String NAME = "name";
            public static final String NAME_KEY = "name-key";
            public static final String CHANCE = "chance";
            public static final String FIREWORK = "firework";
            public static final String PRINT_MESSAGE_OPEN = "print-message-open";

            private Tier() {
            }
        }

        public static class Prize {
            public static final String PRIZE = "prize";
            public static final String PRIZES = "prizes";

            private Prize() {
            }
        }

    }
}

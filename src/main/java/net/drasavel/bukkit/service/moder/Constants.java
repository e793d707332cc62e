/*
 * Holds the string keys used by the moderation code: channel names, GUI ids built by joining names
 * under "gui.moderate" with dots, a title translation key, and permission nodes for the moderate
 * and punish commands. Private constructors keep the holder and its nested groups from being
 * created.
 */
package net.drasavel.bukkit.service.moder;

public class Constants {

    public static final String MODERATE = "moderate";
    public static final String PUNISH = "punish";
    public static final String PUNISHMENT = "punishment";
    /**
     * This resolves to "moderate.execute".
     */
    public static final String JEDIS_QUE = MODERATE + ".execute";

    public static class Gui {
        public static final String MODERATE_GUI = "gui.moderate";
        public static final String MODERATE_GUI_PUNISHMENT = MODERATE_GUI + ".punishment";
        /**
         * It is built from MODERATE_GUI but its text is "gui.moderate.punishment.history", so it
         * sits under the punishment key.
         */
        public static final String MODERATE_GUI_PUNISHMENT_HISTORY = MODERATE_GUI + ".punishment.history";

        public static final String MODERATE_GUI_FIND_PLAYER = MODERATE_GUI + ".find_player";
        public static final String MODERATE_GUI_TP_AND_SPECTATE = MODERATE_GUI + ".tp_and_spectate";
        public static final String MODERATE_GUI_PLAYER_INFO = MODERATE_GUI + ".player_info";
        public static final String MODERATE_GUI_GET_LOGS = MODERATE_GUI + ".get_logs";
        public static final String MODERATE_GUI_GET_IP_ACCOUNTS = MODERATE_GUI + ".get_ip_accounts";

        private Gui() {}
    }

    public static class Translate {
        /**
         * This is written out in full and equals MODERATE_GUI plus ".title".
         */
        public static final String MODERATE_GUI_TITLE = "gui.moderate.title";

        private Translate() {}
    }

    public static class Permission {
        public static final String MODERATE_COMMAND_PERMISSION = "drasavel.permission.command.moderate";
        public static final String PUNISH_COMMAND_PERMISSION = "drasavel.permission.command.punish";

        private Permission() {
        }
    }

    private Constants() {}
}

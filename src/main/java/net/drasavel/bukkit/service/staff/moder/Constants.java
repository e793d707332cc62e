/*
 * Holds string keys shared by the moderation code in plain holder classes that cannot be
 * instantiated: command names, the JEDIS_QUE value, GUI identifiers, a title translation key and
 * command permission nodes.
 */
package net.drasavel.bukkit.service.staff.moder;

public class Constants {
    private Constants() {
    }

    public static final String MODERATE = "moderate";
    public static final String PUNISH = "punish";
    public static final String PUNISHMENT = "punishment";
    public static final String JEDIS_QUE = "moderate.execute";

    public static class Gui {
        private Gui() {
        }

        /**
         * Nested GUI keys extend their parent's key, so each sub-screen key starts with
         * gui.moderate and adds its own segment.
         */
        public static final String MODERATE_GUI = "gui.moderate";
        public static final String MODERATE_GUI_PUNISHMENT = "gui.moderate.punishment";
        public static final String MODERATE_GUI_PUNISHMENT_HISTORY = "gui.moderate.punishment.history";
        public static final String MODERATE_GUI_FIND_PLAYER = "gui.moderate.find_player";
        public static final String MODERATE_GUI_TP_AND_SPECTATE = "gui.moderate.tp_and_spectate";
        public static final String MODERATE_GUI_PLAYER_INFO = "gui.moderate.player_info";
        public static final String MODERATE_GUI_GET_LOGS = "gui.moderate.get_logs";
        public static final String MODERATE_GUI_GET_IP_ACCOUNTS = "gui.moderate.get_ip_accounts";
    }

    public static class Translate {
        private Translate() {
        }

        /**
         * This key shares the gui.moderate prefix with the Gui keys but is kept apart because it
         * is used as a translation key.
         */
        public static final String MODERATE_GUI_TITLE = "gui.moderate.title";
   }

    public static class Permission {
        private Permission() {
        }

        /**
         * Both nodes sit under drasavel.permission.command, the same prefix as the antimoder
         * command node.
         */
        public static final String MODERATE_COMMAND_PERMISSION = "drasavel.permission.command.moderate";
        public static final String PUNISH_COMMAND_PERMISSION = "drasavel.permission.command.punish";
    }
}

/*
 * Holds the antimoder config name and command label, its permission node, the translation keys for
 * help and the crowded-server notice, and the three mode numbers.
 */
package net.drasavel.bukkit.service.staff.moder.antimoder;

public class Constants {
    private Constants() {
    }

    public static final String ANTIMODER = "antimoder";
    public static final String COMMAND_PERMISSION = "drasavel.permission.command.antimoder";
    public static final String COMMAND_ANTIMODER_HELP = "antimoder.chat.help";
    public static final String ANTIMODER_CHAT = "antimoder.chat";
    public static final String SERVER_HAVE_MODERS = "antimoder.chat.server_have_moders";

    public class Modes {
        private Modes() {
        }

        /**
         * These values match the config's mode key and the command's 0 to 2 range.
         */
        public static final short MESSAGE = 0;
        public static final short TO_HUB = 1;
        public static final short KICK = 2;
    }
}

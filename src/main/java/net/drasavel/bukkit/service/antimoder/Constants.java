/*
 * Holds the antimoder config name, permission node and translation keys, plus the numeric modes
 * that AntiModerService.onJoin compares against.
 */
package net.drasavel.bukkit.service.antimoder;

public class Constants {
    private Constants() {
    }

    public static final String ANTIMODER = "antimoder";
    public static final String COMMAND_PERMISSION = "drasavel.permission.command.antimoder";
    public static final String COMMAND_ANTIMODER_HELP = "antimoder.chat.help";
    public static final String ANTIMODER_CHAT = "antimoder.chat";
    public static final String SERVER_HAVE_MODERS = "antimoder.chat.server_have_moders";

    /**
     * These are the only values the command's range check of 0 to 2 lets through.
     */
    public class Modes {
        private Modes() {
        }

        public static final short MESSAGE = 0;
        public static final short TO_HUB = 1;
        public static final short KICK = 2;
    }
}

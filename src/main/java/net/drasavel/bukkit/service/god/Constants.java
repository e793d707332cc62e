/*
 * String constants for the god feature: two chat translation keys, the name "god" and the
 * permission node for the god command.
 */
package net.drasavel.bukkit.service.god;

public class Constants {

    private Constants() {

    }

    public static class Translate {

        public static final String GOD_CHANGE_FOR_ALL = "god.chat.change_for_all";

        public static final String GOD_CHANGE = "god.chat.change";

        private Translate() {

        }
    }

    public static final String GOD = "god";

    public static final String GOD_PERMISSION = "drasavel.permission.command.god";

}

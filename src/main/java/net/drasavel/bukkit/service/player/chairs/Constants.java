/*
 * Holds string constants for the chair feature: a CHAIR name and the translation keys
 * ChairsService uses for its action-bar hints.
 */
package net.drasavel.bukkit.service.player.chairs;

public class Constants {

    private Constants() {
    }

    public static final String CHAIR = "chair";

    public static class Translate {

        private Translate() {
        }

        public static final String HELP_UP = "chair.action_bar.how_up";
        public static final String HELP_GO_CLOSER = "chair.action_bar.go_closer";
    }
}
